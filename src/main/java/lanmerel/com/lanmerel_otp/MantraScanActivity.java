/*
 * Captures one fingerprint from a USB scanner through the MFS100 SDK, turns it into a Base64 ISO
 * template and sends it as an authentication or eKYC request, then hands the response string back
 * to the calling activity. onCreate reads the Aadhaar number and request type from the intent,
 * prepares the shared AadhaarRequest and initialises the scanner. OnDeviceAttached then loads
 * firmware or initialises the device with or without a key, and a successful init shows the
 * proceed button. onClickProceed runs AutoCapture on a background thread and moves the result to
 * the UI thread, which calls performAuth or performEkyc depending on the request type.
 * RequestManager answers through onSuccess or onError, and both end with setResult and finish,
 * except for a biometric error while retries remain.
 */
package lanmerel.com.lanmerel_otp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mantra.mfs100.FingerData;
import com.mantra.mfs100.MFS100;
import com.mantra.mfs100.MFS100Event;

import org.json.JSONException;
import org.json.JSONObject;

import lanmerel.com.lanmerel_otp.Utilities.CommonUtils;
import lanmerel.com.lanmerel_otp.Utilities.EnumRequestType;
import lanmerel.com.lanmerel_otp.aadhaar.AadhaarRequest;
import lanmerel.com.lanmerel_otp.aadhaar.RequestGenerator;
import lanmerel.com.lanmerel_otp.aadhaar.RequestManager;
import lanmerel.com.lanmerel_otp.service.GPSTracker;
import lanmerel.com.lanmerel_otp.service.Loading;

public class MantraScanActivity extends AppCompatActivity implements MFS100Event, RequestManager.CallBackResponseOnSuccess {

    /**
     * Both come from intent extras and stay null when the intent has no extras.
     */
    private String mAdhaarNumber;
    private String mRequestType;
    /**
     * Key passed to Init(String) when the stored device mode is protected, or when the empty
     * public-mode key is rejected.
     */
    public static String _testKey = "YOUR_MFS100_LICENCE_KEY";
    byte[] Enroll_Template;
    /**
     * Default model version, replaced in onCreate by the "MFSVer" preference, which is stored as a
     * string.
     */
    int mfsVer = 41;
    /**
     * Set to "Capture" before each capture; SetData copies the template only while it holds that
     * value.
     */
    String scannerAction = "";
    
    int timeout = 10000;
    private ImageView mImageViewFingerprintGreen;
    private ImageView mImageViewFingerprintGray;
    private ImageView mImageViewFingerprintRed;
    /**
     * fingerPrintData holds the Base64 ISO template and must be set before performAuth or
     * performEkyc, which pass it to buildRequest.
     */
    String fingerPrintData,REQUESTURL;
    RequestGenerator aadhaarRequestGenerator;
    RequestManager requestManager;
    /**
     * One request object shared by the whole flow: onCreate fills the resident fields,
     * showSuccessLog adds the device model, and performAuth or performEkyc set the request type
     * before sending.
     */
    AadhaarRequest aadharRequestData;
    SharedPreferences settings;
    String uidaiCertificate;
    GPSTracker GPS;

    /**
     * A resultCode equal to this value makes onError treat the failure as bad biometric data and
     * allow a retry.
     */
    private String BIO_ERROR_CODE = "300";
    /**
     * Counts down in onError: with 3, the first and second biometric errors leave 2 and then 1 and
     * show a dialog, and the third error finishes the activity.
     */
    private int attemptsLeft = 3;
    FrameLayout progressOverlay;
    SharedPreferences aadhaar;
    TextView lblMessage;
    Button proceed;
    Context context;

    /**
     * Created in onCreate and released in onDestroy.
     */
    MFS100 mfs100 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_print);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAdhaarNumber = extras.getString("key_adhaar");
            mRequestType = extras.getString("key_request_type");

        }
        context = getApplicationContext();

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // A non-numeric stored value makes parseInt throw here, outside any try block.
        mfsVer = Integer.parseInt(settings.getString("MFSVer", String.valueOf(mfsVer)));
        aadhaar = getApplicationContext().getSharedPreferences("aa", Context.MODE_PRIVATE);


        // If reading resources or filling the request throws, a toast starting with "2" is shown
        // and onCreate continues, so REQUESTURL may stay null.
        try {

            aadharRequestData = new AadhaarRequest();
            aadharRequestData.setAdhaarNumber(mAdhaarNumber);
            aadharRequestData.setMobileEmailConsent(getString(R.string.mobile_email_required));
            aadharRequestData.setResidentConsent("Y");
            aadharRequestData.setEnv(getString(R.string.env));
            REQUESTURL = getString(R.string.api_base_url)+"aadhaar/new";
            uidaiCertificate = getString(R.string.uidai_certificate);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "2" + ex.getLocalizedMessage().toString(), Toast.LENGTH_LONG).show();
        }


        GPS = new GPSTracker(this) {
            @Override
            public Location getLocation() {
                return super.getLocation();

            }
        };

        GPS.getLocation();


        // Only the settings alert is acted on; the location itself is not stored by this activity.
        if (GPS.canGetLocation()) {

        } else {
            GPS.showSettingsAlert();
        }



        FindFormControls();

        // Must be assigned before OnDeviceAttached, which reads the device mode through this
        // static field.
        PubVar.sharedPrefernceDeviceMode = context.getSharedPreferences(PubVar.strSpDeviceKey, Context.MODE_PRIVATE);
        // The activity implements MFS100Event and is passed in here, so device and capture
        // callbacks arrive in this class.
        mfs100 = new MFS100(this, mfsVer);
        mfs100.SetApplicationContext(this);
        int ret = mfs100.Init();
        // A failed init is only reported; OnDeviceAttached and InitScanner try to initialise again
        // later.
        if (ret != 0) {
            SetTextonuiThread(mfs100.GetErrorMsg(ret));
        } 
        // Read again so the certificate is set even if the try block above threw before reaching
        // it.
        uidaiCertificate = getString(R.string.uidai_certificate);
    }

    @Override
    protected void onStop() {

        super.onStop();

    }

    @Override
    protected void onDestroy() {

        // Dispose releases the scanner when the activity goes away.
        if (mfs100 != null) {
            mfs100.Dispose();
        }
        super.onDestroy();
    }

    //hookup Find controls with its origins
    public void FindFormControls() {
        //start scan image
        mImageViewFingerprintGray = (ImageView) findViewById(R.id.imageViewFPStartScan);
        //cross sign
        mImageViewFingerprintRed = (ImageView) findViewById(R.id.imageViewFPError);
        //success tick
        mImageViewFingerprintGreen = (ImageView) findViewById(R.id.imageViewFPSuccess);
        //lblmessage
        lblMessage = (TextView) findViewById(R.id.textViewResult);
        progressOverlay = (FrameLayout) findViewById(R.id.activity_loading);
        proceed = (Button) findViewById(R.id.proceed);
    }

    public void onClickProceed(View view) {


        // Without a network connection no capture starts, because the result could not be sent.
        if(!CommonUtils.isNetworkStatusAvialable (MantraScanActivity.this)){
            Toast.makeText(getApplicationContext() , getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
        } else
        {
        // Init runs on the UI thread and scannerAction is set before the capture thread starts.
        InitScanner();
        scannerAction = "Capture";
        // The capture waits for a finger on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                StartSyncCapture();
            }
        }).start();
        }

    }

    private void InitScanner() {
        try {

            int ret = mfs100.Init();
            if (ret != 0) {
                SetTextonuiThread(mfs100.GetErrorMsg(ret) + " "+8+"");
            } else {
                SetTextonuiThread("Init success" +  mfs100.GetDeviceInfo().Model());
            }
        } catch (Exception ex) {
            Toast.makeText(this, "Init failed, unhandled exception",Toast.LENGTH_LONG).show();
            SetTextonuiThread("Init failed, unhandled exception");
        }
    }



    /**
     * AutoCapture blocks until a finger is read or the timeout passes, which is why this runs off
     * the UI thread; all later steps then run on the UI thread.
     */
    private void StartSyncCapture() {
        try {

            int quality = 75;
            FingerData fingerData = new FingerData();
            int ret = mfs100.AutoCapture(fingerData, timeout, true,true);

            // The result is handled on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            try {
            if (ret != 0) {
                SetTextonuiThread(mfs100.GetErrorMsg(ret) + " "+1+"");
                fingerImageErrorVisibility();
            } else {
                SetTextonuiThread("Place finger on scanner");
                // ExtractISOTemplate writes into this 2000-byte buffer and returns the template
                // length, 0 on failure or a negative error code.
                byte[] templateBuffer = new byte[2000];
                int size = mfs100.ExtractISOTemplate(fingerData.RawData(), templateBuffer);
                if (size <= 0) {
                    if (size == 0) {
                        SetTextonuiThread("Failed to extract ISO Template");
                    } else {
                        SetTextonuiThread(mfs100.GetErrorMsg(size) + " "+2+"");
                    }
                    // On failure the fingerprint images are left as they were and nothing is sent.
                    return;
                }
                // Only the first size bytes are real template data, so they are copied into an
                // array of exactly that length before encoding.
                byte[] ISOBuff = new byte[size];

                System.arraycopy(templateBuffer, 0, ISOBuff, 0, size);
                // The quality must exceed 75 to send; below 75 shows an error, and exactly 75
                // matches neither branch, so nothing further happens.
                if (fingerData.Quality() > quality) {
                    fingerImageSuccessVisibility();
                    SetTextonuiThread("Capture Success : " + fingerData.Quality());
                    fingerPrintData = Base64.encodeToString(ISOBuff, 0, size, Base64.NO_WRAP);

                    // The request type is matched against each enum's agency service name; if
                    // neither matches, no overlay is shown and no request is sent.
                    if (mRequestType.equalsIgnoreCase(EnumRequestType.FINGER_AUTH.getAgency_service_name())) {
                        Loading.animateView(progressOverlay, View.VISIBLE, 0.8f, 200);
                        performAuth();
                    } else if (mRequestType.equalsIgnoreCase(EnumRequestType.FINGER_EKYC.getAgency_service_name())) {
                        Loading.animateView(progressOverlay, View.VISIBLE, 0.8f, 200);
                        performEkyc();
                    }
                } else if (fingerData.Quality() < 75) {
                    fingerImageErrorVisibility();
                    SetTextonuiThread("Capture failed Poor Quality : " + fingerData.Quality());
                }
            }
            } catch (Exception ex) {
                SetTextonuiThread("Error" + ex.getMessage());
            }
                }
            });
        } catch (Exception ex) {
            SetTextonuiThread("Error" + ex.getMessage());
        }
    }



    /**
     * Sets the request type, lets RequestGenerator build the payload from the template and
     * certificate, then sends it to REQUESTURL with this activity as the callback; any exception
     * hides the overlay and shows a toast starting with "3".
     */
    public void performAuth() {

        try {
            aadharRequestData.setRequestType(EnumRequestType.FINGER_AUTH.toString());
            aadhaarRequestGenerator = new RequestGenerator(aadharRequestData);
            aadhaarRequestGenerator.buildRequest(fingerPrintData, MantraScanActivity.this, EnumRequestType.FINGER_AUTH.toString(), uidaiCertificate);
            requestManager = new RequestManager();
            requestManager.authRequest( this,aadharRequestData, MantraScanActivity.this, REQUESTURL);
        } catch (Exception ex) {
            Loading.animateView(progressOverlay, View.GONE, 0, 200);
            Toast.makeText(getApplicationContext(), "3" + ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same steps as performAuth for an eKYC request; a failure shows a toast starting with "4".
     */
    public void performEkyc() {

        try {
            aadharRequestData.setRequestType(EnumRequestType.FINGER_EKYC.toString());
            aadhaarRequestGenerator = new RequestGenerator(aadharRequestData);
            aadhaarRequestGenerator.buildRequest(fingerPrintData,MantraScanActivity.this, EnumRequestType.FINGER_EKYC.toString(), uidaiCertificate);
            requestManager = new RequestManager();
            requestManager.ekycRequest(this, aadharRequestData, MantraScanActivity.this, REQUESTURL);
        } catch (Exception ex) {
            Loading.animateView(progressOverlay, View.GONE, 0, 200);
            Toast.makeText(getApplicationContext(), "4" + ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each of the three visibility helpers leaves exactly one of the gray, red and green images
     * visible.
     */
    public void fingerImageErrorVisibility() {
        mImageViewFingerprintGreen.setVisibility(View.INVISIBLE);
        mImageViewFingerprintGray.setVisibility(View.INVISIBLE);
        mImageViewFingerprintRed.setVisibility(View.VISIBLE);
    }

    public void fingerImageSuccessVisibility() {
        mImageViewFingerprintGreen.setVisibility(View.VISIBLE);
        mImageViewFingerprintGray.setVisibility(View.INVISIBLE);
        mImageViewFingerprintRed.setVisibility(View.INVISIBLE);
    }

    public void fingerImageScanVisibility() {
        mImageViewFingerprintGreen.setVisibility(View.INVISIBLE);
        mImageViewFingerprintGray.setVisibility(View.VISIBLE);
        mImageViewFingerprintRed.setVisibility(View.INVISIBLE);
    }


    //Refresh the UI with a message
    private void SetTextonuiThread(final String strtext) {
        lblMessage.post(new Runnable() {
            public void run() {
                lblMessage.setText(strtext);
            }
        });
    }

    @Override
    public void OnPreview(FingerData fingerData) {
        // Shows live quality while the finger is on the scanner.
        SetTextonuiThread("Quality: " + fingerData.Quality());
    }

    @Override
    public void OnCaptureCompleted(boolean status, int ErrorNumber,
                                   String ErrorMsg, FingerData fingerData) {
        if (status) {
            SetTextonuiThread("Capture Success " + fingerData.Quality());
            fingerImageSuccessVisibility();
            SetData(fingerData);
        } else {
            SetTextonuiThread("Error: " + ErrorNumber + "(" + ErrorMsg + ")" + " "+4+"");
            fingerImageErrorVisibility();
        }

    }

    /**
     * Copies the ISO template only for the "Capture" action.
     */
    public void SetData(FingerData fingerData) {

        if ("Capture".equals(scannerAction)) {
            Enroll_Template = new byte[fingerData.ISOTemplate().length];
            System.arraycopy(fingerData.ISOTemplate(), 0, Enroll_Template,
                    0, fingerData.ISOTemplate().length);
        }
    }



    /**
     * Requests without permission stop here, and devices with other vendor IDs are ignored; among
     * accepted vendors, one product ID gets firmware loaded and the other gets initialised.
     */
    @Override
    public void OnDeviceAttached(int vid, int pid, boolean hasPermission) {
        int ret;
        if (!hasPermission) {
            SetTextonuiThread("Permission denied");
            return;
        }
        if (vid == 1204 || vid == 11279) {
            if (pid == 34323) {
                ret = mfs100.LoadFirmware();
                if (ret != 0) {
                    SetTextonuiThread(mfs100.GetErrorMsg(ret) + " "+5+"");
                } else {
                    SetTextonuiThread("Loadfirmware success");
                }
            } else if (pid == 4101) {
                String key = "";// empty key for public mode
                // -1322: device rejected the key, retry in the other mode
                if (PubVar.sharedPrefernceDeviceMode.getString(PubVar.strSpDeviceKey, "public").toLowerCase().equalsIgnoreCase("public")) {
                    ret = mfs100.Init(key);
                    if (ret == -1322) {
                        ret = mfs100.Init(_testKey); // Integrator needs to provide this key.
                        if (ret == 0) {
                            PubVar.sharedPrefernceDeviceMode.edit().putString(PubVar.strSpDeviceKey, "protected").apply();
                            showSuccessLog();
                        }
                    } else if (ret == 0) {
                        PubVar.sharedPrefernceDeviceMode.edit().putString(PubVar.strSpDeviceKey, "public").apply();
                        showSuccessLog();
                    }
                } else {
                    ret = mfs100.Init(_testKey); // Integrator needs to provide this key.
                    if (ret == -1322) {
                        ret = mfs100.Init(key);
                        if (ret == 0) {
                            PubVar.sharedPrefernceDeviceMode.edit().putString(PubVar.strSpDeviceKey, "public").apply();
                            showSuccessLog();
                        }
                    } else if (ret == 0) {
                        PubVar.sharedPrefernceDeviceMode.edit().putString(PubVar.strSpDeviceKey, "protected").apply();
                        showSuccessLog();
                    }
                }

                // ret holds the last Init result, so when both keys fail the second error is
                // shown.
                if (ret != 0) {
                    SetTextonuiThread(mfs100.GetErrorMsg(ret) + " "+6+"");
                }
            }

        }
    }

    /**
     * This is the only place that shows the proceed button, so capture can be started only after a
     * successful init.
     */
    private void showSuccessLog() {
        SetTextonuiThread("Init success " + mfs100.GetDeviceInfo().Model());
        aadharRequestData.setBiometricDeviceModel(mfs100.GetDeviceInfo().Model());
        proceed.setVisibility(View.VISIBLE);
    }

    @Override
    public void OnDeviceDetached() {
        SetTextonuiThread("Device removed");
        fingerImageScanVisibility();
    }

    @Override
    public void OnHostCheckFailed(String err) {
        try {
            // Errors from the toast itself are ignored.
            Toast.makeText(this, err, Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onSuccess(String response) {
        // Hides the overlay and returns the response and request type with RESULT_OK.
        Loading.animateView(progressOverlay, View.GONE, 0f, 200);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ActivityResult", response); //Success
        returnIntent.putExtra("key_request_type", mRequestType);
        setResult(RESULT_OK, returnIntent);

        finish();

    }

    @Override
    public void onError(String error) {
        Loading.animateView(progressOverlay, View.GONE, 0f, 200);
        // trimMessage returns null for text that is not JSON or has no resultCode, and
        // equalsIgnoreCase(null) is false, so such errors finish the activity at once.
        if (BIO_ERROR_CODE.equalsIgnoreCase(trimMessage(error, "resultCode"))) {

            if (attemptsLeft <= 1) {

            } else {
                attemptsLeft--;

                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Invalid Biometric Data")
                        .setMessage("Attempts Left " + attemptsLeft)
                        .setPositiveButton("ok", null)
                        .show();
                // Returning keeps the activity open, so the user can capture again.
                return;
            }
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ActivityResult", error); //Failure
        returnIntent.putExtra("key_request_type", mRequestType);
        // RESULT_FIRST_USER tells the caller the request failed.
        setResult(RESULT_FIRST_USER, returnIntent);
        finish();
    }

    /**
     * Returns the value for key from a JSON string, or null when parsing fails or getString throws
     * for a missing key.
     */
    public String trimMessage(String json, String key) {
        String trimmedString = null;

        try {
            JSONObject obj = new JSONObject(json);
            trimmedString = null;
            if (obj.getString(key) != null) {


                trimmedString = obj.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return trimmedString;
    }


}
