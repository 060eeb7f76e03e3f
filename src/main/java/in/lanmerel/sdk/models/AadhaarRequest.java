package in.lanmerel.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

/** The body of an OTP or fingerprint request to the gateway. */
public class AadhaarRequest {

    /**
     * All fields are plain strings sent as given. Nothing here checks or encodes them.
     */
    private String timeStamp;
    private String uniqueDeviceCode;
    private String residentConsent;
    private String biometricDeviceModel;
    private String otp;
    private String dpId;
    private String rdsId;
    private String rdsVer;
    private String mi;
    private String mc;
    private String dc;
    private String pid;
    private String skeyCi;
    private String skey;
    private String hmac;

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setUniqueDeviceCode(String uniqueDeviceCode) {
        this.uniqueDeviceCode = uniqueDeviceCode;
    }

    public void setResidentConsent(String residentConsent) {
        this.residentConsent = residentConsent;
    }

    public void setBiometricDeviceModel(String biometricDeviceModel) {
        this.biometricDeviceModel = biometricDeviceModel;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setDpId(String dpId) {
        this.dpId = dpId;
    }

    public void setRdsId(String rdsId) {
        this.rdsId = rdsId;
    }

    public void setRdsVer(String rdsVer) {
        this.rdsVer = rdsVer;
    }

    public void setMi(String mi) {
        this.mi = mi;
    }

    public void setMc(String mc) {
        this.mc = mc;
    }

    public void setDc(String dc) {
        this.dc = dc;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setSkeyCi(String skeyCi) {
        this.skeyCi = skeyCi;
    }

    public void setSkey(String skey) {
        this.skey = skey;
    }

    public void setHmac(String hmac) {
        this.hmac = hmac;
    }

    /** The fields that are set, under their own names. */
    public JSONObject getRequestJson() {
        // org.json's put with a null value removes the key, so unset fields are left out rather
        // than written as null.
        JSONObject json = new JSONObject();
        try {
            json.put("timeStamp", timeStamp);
            json.put("uniqueDeviceCode", uniqueDeviceCode);
            json.put("residentConsent", residentConsent);
            json.put("biometricDeviceModel", biometricDeviceModel);
            json.put("otp", otp);
            json.put("dpId", dpId);
            json.put("rdsId", rdsId);
            json.put("rdsVer", rdsVer);
            json.put("mi", mi);
            json.put("mc", mc);
            json.put("dc", dc);
            json.put("pid", pid);
            json.put("skeyCi", skeyCi);
            json.put("skey", skey);
            json.put("hmac", hmac);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
