/*
 * Holds the fields of one authentication or eKYC request as strings and turns them into the JSON
 * body sent to the server. RequestGenerator fills in the device code, location type and value,
 * timestamp, pid, hmac, skey and skeyCI. The caller must use the setters for requestType, the
 * number, both consents, the biometric device model and env before calling getRequestJson.
 */
package lanmerel.com.lanmerel_otp.aadhaar;

import org.json.JSONException;
import org.json.JSONObject;

public class AadhaarRequest {

    /**
     * requestValues
     */
    private String requestType;
    /**
     * Serialized under the key "aadhaarNumber", which is spelled differently from this field and
     * its accessors.
     */
    private String adhaarNumber;

    /**
     * Set from RequestGenerator.getDate in the local-time form yyyy-MM-dd'T'HH:mm:ss. The same
     * string is the ts attribute inside the encrypted Pid.
     */
    private String requestTimestamp;
    private String residentConsent;
    private String mobileEmailConsent;
    private String uniqueDeviceCode;
    private String locationType;
    /**
     * Latitude, longitude and altitude joined by commas. It keeps its previous value, null by
     * default, when no location was available.
     */
    private String locationValue;
    //iris or fingerprint
    private String biometricDeviceModel;
    /**
     * Base64 of the Pid XML encrypted with the AES session key.
     */
    private String pid;
    /**
     * Base64 of the SHA-256 hash of the plain Pid XML, encrypted with the same session key.
     */
    private String hmac;
    /**
     * Base64 of the session key encrypted with the RSA public key from the asset certificate.
     */
    private String skey;
    /**
     * Expiry date of that certificate, formatted as yyyyMMdd in GMT.
     */
    private String skeyCI;
    private String env;

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getAdhaarNumber() {
        return adhaarNumber;
    }

    public void setAdhaarNumber(String adhaarNumber) {
        this.adhaarNumber = adhaarNumber;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getRequestTimestamp() {
        return requestTimestamp;
    }

    public void setRequestTimestamp(String requestTimestamp) {
        this.requestTimestamp = requestTimestamp;
    }

    public String getResidentConsent() {
        return residentConsent;
    }

    public void setResidentConsent(String residentConsent) {
        this.residentConsent = residentConsent;
    }

    public String getMobileEmailConsent() {
        return mobileEmailConsent;
    }

    public void setMobileEmailConsent(String mobileEmailConsent) {
        this.mobileEmailConsent = mobileEmailConsent;
    }

    public String getUniqueDeviceCode() {
        return uniqueDeviceCode;
    }

    public void setUniqueDeviceCode(String uniqueDeviceCode) {
        this.uniqueDeviceCode = uniqueDeviceCode;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public String getBiometricDeviceModel() {
        return biometricDeviceModel;
    }

    public void setBiometricDeviceModel(String biometricDeviceModel) {
        this.biometricDeviceModel = biometricDeviceModel;
    }


    public String getLocationValue() {
        return locationValue;
    }

    public void setLocationValue(String locationValue) {
        this.locationValue = locationValue;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getSkeyCI() {
        return skeyCI;
    }

    public void setSkeyCI(String skeyCI) {
        this.skeyCI = skeyCI;
    }

    public String getSkey() {
        return skey;
    }

    public void setSkey(String skey) {
        this.skey = skey;
    }

    public String getHmac() {
        return hmac;
    }

    public void setHmac(String hmac) {
        this.hmac = hmac;
    }

    /**
     * Request body as JSON
     * @return the request fields as a JSONObject
     */

    public JSONObject getRequestJson(){
        // Android's org.json removes a key when put is given a null value, so unset fields are
        // left out of the body rather than sent as JSON null.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("requestType",requestType);
            jsonObject.put("aadhaarNumber",adhaarNumber);
            jsonObject.put("requestTimestamp",requestTimestamp);
            jsonObject.put("residentConsent",residentConsent);
            jsonObject.put("mobileEmailConsent",mobileEmailConsent);
            jsonObject.put("uniqueDeviceCode",uniqueDeviceCode);
            jsonObject.put("locationType",locationType);
            jsonObject.put("locationValue",locationValue);
            jsonObject.put("biometricDeviceModel",biometricDeviceModel);
            jsonObject.put("pid",pid);
            jsonObject.put("env",env);
            jsonObject.put("skeyCI",skeyCI);
            jsonObject.put("skey",skey);
            jsonObject.put("hmac",hmac);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
