/*
 * Fills an AadhaarRequest for a device-captured PID reading from a parsed PID XML Document.
 * getAadhaarReqData writes into the same request object given to the constructor and returns it.
 * It sets the device id, a local timestamp and fixed consent and model values, then the fields
 * PidData reads from the XML. The remaining getters expose response attributes from the same
 * document without touching the request.
 */
package in.lanmerel.sdk.models;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;

public class AadhaarReqData {
    PidData pidData;
    AadhaarRequest aadhaarRequest;
    Document document;

    public AadhaarReqData(AadhaarRequest aadhaarRequest, Document document) {
        this.pidData = new PidData();
        this.aadhaarRequest = aadhaarRequest;
        this.document = document;
    }

    /**
     * Requires the phone-state permission; getDeviceId() is null on a device without telephony.
     */
    public AadhaarRequest getAadhaarReqData(Activity activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        aadhaarRequest.setTimeStamp(this.getDate());
        aadhaarRequest.setUniqueDeviceCode(deviceId);
        aadhaarRequest.setResidentConsent("Y");
        aadhaarRequest.setBiometricDeviceModel("Mantra MFS 100");

        aadhaarRequest.setDpId(pidData.dpId(document));
        aadhaarRequest.setRdsId(pidData.rdsId(document));
        aadhaarRequest.setRdsVer(pidData.rdsVer(document));
        aadhaarRequest.setMi(pidData.mi(document));
        aadhaarRequest.setMc(pidData.mc(document));
        aadhaarRequest.setDc(pidData.dc(document));

        // pid, skey and hmac read element text and throw if PidData or its Data, Skey or Hmac
        // child is absent, whereas the attribute-based setters above receive null.
        aadhaarRequest.setPid(pidData.pid(document));
        aadhaarRequest.setSkeyCi(pidData.skeyCi(document));
        aadhaarRequest.setSkey(pidData.skey(document));
        aadhaarRequest.setHmac(pidData.hmac(document));
        return aadhaarRequest;
    }

    /**
     * Local time with no zone or milliseconds; Locale.US keeps the digits ASCII whatever the
     * device locale.
     */
    public String getDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        String strDate = sdf.format(new Date());
        return strDate;
    }

    /**
     * These return null when the document has no Resp element, and an empty string when Resp lacks
     * the attribute.
     */
    public String errInfo() {
        return pidData.errInfo(document);
    }

    public String errCode() {
        return pidData.errCode(document);
    }

    public String nmPoints() {
        return pidData.nmPoints(document);
    }

    public String qScore() {
        return pidData.qScore(document);
    }
}
