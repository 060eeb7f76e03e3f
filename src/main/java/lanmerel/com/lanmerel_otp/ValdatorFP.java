/*
 * Captures one fingerprint from a USB reader, turns it into a Base64 template, sends it as an auth
 * or ekyc request, and returns the server's reply to the calling activity. onCreate builds the
 * request object from intent extras, registers one receiver for USB permission, attach and detach
 * broadcasts, and probes the reader. Pressing proceed checks the network, the device and the USB
 * permission before starting a capture. The capture runs on a background thread and passes its
 * result to the UI thread, which checks image quality, builds the template and picks performAuth
 * or performEkyc by request type. RequestManager reports back through onSuccess or onError, which
 * either finish with a result or let the user retry a limited number of times.
 */
package lanmerel.com.lanmerel_otp;

import ValdaTor.FDxSDKPro.JSGFPLib;
import ValdaTor.FDxSDKPro.SGAutoOnEventNotifier;
import ValdaTor.FDxSDKPro.SGDeviceInfoParam;
import ValdaTor.FDxSDKPro.SGFingerInfo;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import lanmerel.com.lanmerel_otp.Utilities.CommonUtils;
import lanmerel.com.lanmerel_otp.Utilities.EnumRequestType;
import lanmerel.com.lanmerel_otp.aadhaar.AadhaarRequest;
import lanmerel.com.lanmerel_otp.aadhaar.RequestGenerator;
import lanmerel.com.lanmerel_otp.aadhaar.RequestManager;
import lanmerel.com.lanmerel_otp.service.BiometricService;
import lanmerel.com.lanmerel_otp.service.GPSTracker;
import lanmerel.com.lanmerel_otp.service.Loading;

/**
 * Implements the RequestManager callback so the request started in performAuth or performEkyc
 * reports back to onSuccess or onError on this activity.
 */
public class ValdatorFP extends AppCompatActivity implements RequestManager.CallBackResponseOnSuccess {
    private static final String TAG = "ValdaTor USB";
    private JSGFPLib sgfplib;
    private IntentFilter permissionFilter,attachFilter,detachFilter;
    private SGAutoOnEventNotifier autoOn;
    /**
     * Result code in an error response that marks rejected biometric data; only this code leads to
     * a retry dialog in onError instead of finishing.
     */
    private String BIO_ERROR_CODE ="300";
    /**
     * Retry budget used by onError: starting at 3, two rejections show a dialog and the third
     * finishes the activity.
     */
    private int attemptsLeft = 3;
    String biometricDeviceModel;
    boolean deviceFound;
    String fingerPrintData,REQUESTURL;
    private ImageView mImageViewFingerprintGray;
    private ImageView mImageViewFingerprintRed;
    private ImageView mImageViewFingerprintGreen;
    private TextView mTextViewResult;
    private String mAdhaarNumber,mRequestType;
    private int mImageWidth;
    private int mImageHeight;
    private byte[] EKYCmRegisterTemplate;
    private PendingIntent mPermissionIntent;
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private static final String ACTION_USB_DETACHED_PERMISSION = "android.hardware.usb.action.USB_DEVICE_DETACHED";
    private static final String ACTION_USB_ATTACHED_PERMISSION = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    /**
     * One-element array passed to GetImageQuality; the capture code reads imgQlty[0] after that
     * call and needs it above 75.
     */
    private int[] imgQlty= new int[] { 70 };
    /**
     * One receiver instance is registered for three actions in onCreate; onReceive compares the
     * action with each constant in turn, so a broadcast runs only the block that matches it.
     */
    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.i("VJ", "Inside onRecieve");
            String action = intent.getAction();
            // Arrives through mPermissionIntent after the user answers the USB permission prompt;
            // here the model stored on the request is the device's system path name.
            if (ACTION_USB_PERMISSION.equals(action)) {
                Log.i("VJ", "Inside ACTION_USB_PERMISSION");
                // Locks on the receiver instance itself, so the two synchronized blocks never run
                // at the same time.
                synchronized (this) {
                    try {
                        UsbDevice device = (UsbDevice) intent.getParcelableExtra("device");
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                                if(device != null){

                                    Log.d(TAG, "Vendor ID : " + device.getVendorId() + "\n");
                                    Log.d(TAG, "Product ID: " + device.getProductId() + "\n");

                                        try {
                                            biometricDeviceModel = device.getDeviceName();
                                            aadharRequestData.setBiometricDeviceModel(biometricDeviceModel);
                                        } catch (Exception e) {
                                            Toast.makeText(getApplicationContext(),"1"+e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                        }
                                }
                                else {
                                    Log.e(TAG, "mUsbReceiver.onReceive() Device is null");
                                }
                            }
                        else {
                            Log.e(TAG, "mUsbReceiver.onReceive() permission denied for device " + device);
                        }
                    }catch (Exception e){
                        Toast.makeText(getApplicationContext(),e.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }

                }
            }
            // On attach the model is set to a fixed name rather than the path name, and a
            // permission request is sent only if deviceCheck re-initialises the reader
            // successfully.
            if (ACTION_USB_ATTACHED_PERMISSION.equals(action)) {
                Log.i("VJ", "Inside ACTION_USB_DEVICE_ATTACHED");
                mTextViewResult.setText("Device Connected - Valdator Hu20");
                synchronized (this) {
                    try {

                        UsbDevice device = (UsbDevice) intent.getParcelableExtra("device");
                        if (deviceCheck()) {
                            sgfplib.GetUsbManager().requestPermission(device, mPermissionIntent);
                        }
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            if(device != null){

                                Log.d(TAG, "Vendor ID : " + device.getVendorId() + "\n");
                                Log.d(TAG, "Product ID: " + device.getProductId() + "\n");

                                try {
                                    biometricDeviceModel = "Valdator Hu20";
                                    aadharRequestData.setBiometricDeviceModel(biometricDeviceModel);
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(),"1"+e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                            else {
                                Log.e(TAG, "mUsbReceiver.onReceive() Device is null");
                            }
                        }
                        else {
                            Log.e(TAG, "mUsbReceiver.onReceive() permission denied for device " + device);
                        }
                    }catch (Exception e){
                        Toast.makeText(getApplicationContext(),e.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }

                }
            }
            // Only updates the status text; the library is not closed here, and the next
            // deviceCheck re-initialises it.
            if (ACTION_USB_DETACHED_PERMISSION.equals(action)) {
                mTextViewResult.setText("Device Disconnected, Please Reconnect.");
            }
        }
    };
    /**
     * Filled in stages: fixed fields in onCreate, device model from the receiver, request type in
     * performAuth or performEkyc.
     */
    AadhaarRequest aadharRequestData;
    RequestGenerator aadhaarRequestGenerator;
    String reqtypeAuth,reqtypeEkyc,uidaiCertificate;
    RequestManager requestManager;
    View progressOverlay;
    GPSTracker GPS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("VJ", "Inside onCreate");
        setContentView(R.layout.activity_finger_print);
        uiInitialize();
        // Without extras the number and request type stay null and are still copied onto the
        // request.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAdhaarNumber = extras.getString("key_adhaar");
            mRequestType = extras.getString("key_request_type");
        }

        aadharRequestData = new AadhaarRequest();
        aadharRequestData.setAdhaarNumber(mAdhaarNumber);
        aadharRequestData.setMobileEmailConsent(getString(R.string.mobile_email_required));
        aadharRequestData.setResidentConsent("Y");
        aadharRequestData.setEnv(getString(R.string.env));
        // Both request kinds post to this one URL; the kind travels on the request object.
        REQUESTURL    = getString(R.string.api_base_url)+"aadhaar/new";
        uidaiCertificate = getString(R.string.uidai_certificate);

        // The anonymous subclass only delegates to GPSTracker.getLocation.
        GPS = new GPSTracker(this) {
            @Override
            public Location getLocation() {
                return super.getLocation();
            }
        };

        GPS.getLocation();

        // The settings prompt is only shown; setup goes on whether or not location is available.
        if (!GPS.canGetLocation()) {
            GPS.showSettingsAlert();
        }

        // The system broadcasts this intent when the user answers a USB permission prompt, and it
        // reaches the first branch of mUsbReceiver.
        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
        permissionFilter = new IntentFilter(ACTION_USB_PERMISSION);
        attachFilter = new IntentFilter(ACTION_USB_ATTACHED_PERMISSION);
        detachFilter = new IntentFilter(ACTION_USB_DETACHED_PERMISSION);
        // The same receiver is registered three times; the single unregisterReceiver in onDestroy
        // removes all three registrations.
        registerReceiver(mUsbReceiver, permissionFilter);
        registerReceiver(mUsbReceiver, attachFilter);
        registerReceiver(mUsbReceiver, detachFilter);
        sgfplib = new JSGFPLib((UsbManager) getSystemService(Context.USB_SERVICE));
        // Probing at startup lets the permission prompt appear early, so that proceed may already
        // find permission granted.
        if (deviceCheck()) {
            BiometricService.deviceInit(sgfplib, mImageWidth, mImageHeight, EKYCmRegisterTemplate);
            BiometricService.getPermission(sgfplib, mPermissionIntent);
        }
    }

    public void uiInitialize() {
        mTextViewResult = (TextView) findViewById(R.id.textViewResult);
        mImageViewFingerprintGray = (ImageView) findViewById(R.id.imageViewFPStartScan);
        mImageViewFingerprintRed = (ImageView) findViewById(R.id.imageViewFPError);
        mImageViewFingerprintGreen = (ImageView) findViewById(R.id.imageViewFPSuccess);
        progressOverlay= (FrameLayout) findViewById(R.id.activity_loading);
    }

    /**
     * The checks run in order: network, then deviceCheck (which re-initialises the reader), then
     * permission. Without permission it only asks for it, and the user must press proceed again
     * after granting.
     */
    public void onClickProceed(View view) {
        Log.i("VJ", "Inside proceed");
        if(!CommonUtils.isNetworkStatusAvialable(this)){
            Toast.makeText(getApplicationContext(),getString(R.string.internet_connection),Toast.LENGTH_SHORT).show();
        }else {
            if (deviceCheck()) {
                if (BiometricService.hasPermission(sgfplib)) {
                    SGDeviceInfoParam deviceInfo = BiometricService.deviceInit(sgfplib, mImageWidth, mImageHeight, EKYCmRegisterTemplate);
                    // The capture thread reads the width, height and template array, so they must
                    // be set here before CaptureFingerPrint; the 1200-byte array is the buffer
                    // CreateTemplate writes into.
                    mImageWidth = deviceInfo.imageWidth; mImageHeight = deviceInfo.imageHeight; EKYCmRegisterTemplate = new byte[1200];
                    CaptureFingerPrint();
                } else {
                    BiometricService.getPermission(sgfplib, mPermissionIntent);
                }
            }
        }
    }

    public void CaptureFingerPrint() {
        mTextViewResult.setText("Capturing FingerPrint");
        // The capture waits for a finger on its own thread; its result is handled on the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("VJ", "Inside capture");
                // One byte per pixel: a 300 by 400 image would need 120,000 bytes.
                byte[] buffer = new byte[mImageWidth * mImageHeight];

                sgfplib.SetLedOn(true);

                long result = sgfplib != null ? sgfplib.GetImageEx(buffer, 15000, 50) : 999;
                sgfplib.SetLedOn(false);
                // 0 means no error, 54 a timeout, 55 a missing device
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    // The && short-circuits, so image quality is measured only when the capture
                    // returned 0.
                    if (result == 0 && sgfplib.GetImageQuality(mImageWidth, mImageHeight, buffer, imgQlty) == 0) {
                        // A strict comparison: a quality of 76 passes, while 75 counts as bad.
                        if (imgQlty[0] > 75) {
                            try {
                                mTextViewResult.setText("Image Quality is Good ");
                                fingerImageSuccessVisibility();
                                // ISO 19794-2 template format
                                sgfplib.SetTemplateFormat((short) 768);
                                SGFingerInfo fpInfo = new SGFingerInfo();
                                sgfplib.CreateTemplate(fpInfo, buffer, EKYCmRegisterTemplate);
                                int[] size = new int[1];
                                // The template buffer is larger than the template; size[0] gives
                                // its real length, and only that prefix is encoded. NO_WRAP keeps
                                // the Base64 text on one line.
                                sgfplib.GetTemplateSize(EKYCmRegisterTemplate, size);
                                String encodedTemplate = Base64.encodeToString(EKYCmRegisterTemplate, 0, size[0], Base64.NO_WRAP);
                                fingerPrintData = encodedTemplate;
                                // Case-insensitive match against the auth service name; any other
                                // request type is sent as ekyc.
                                if (mRequestType.equalsIgnoreCase(EnumRequestType.FINGER_AUTH.getAgency_service_name())) {
                                    // The overlay stays visible until onSuccess, onError or the
                                    // catch block in performAuth or performEkyc hides it.
                                    Loading.animateView(progressOverlay, View.VISIBLE, 0.8f, 200);
                                    performAuth();
                                } else {
                                    Loading.animateView(progressOverlay, View.VISIBLE, 0.8f, 200);
                                    performEkyc();
                                }
                            } catch (Exception e) {
                                Log.e("ERROR", e.getMessage());
                               e.printStackTrace();
                            }
                        } else {
                            mTextViewResult.setText("Image Quality is Bad ");
                            fingerImageErrorVisibility();
                        }
                    }
                    else if(result == 54) //Time Out error
                    {
                        mTextViewResult.setText("Time OUT, Retry");
                        fingerImageErrorVisibility();
                    }
                    else if(result == 55) //Device not found
                    {
                        fingerImageErrorVisibility();
                        mTextViewResult.setText("Device Disconnected, Retry");
                    }
                    else {
                        mTextViewResult.setText("Failed to Capture FingerPrint, Please  Retry");
                        fingerImageErrorVisibility();
                    }


                    }
                });
            }
        }).start();


    }

    /**
     * Marks the request as auth, builds it from the Base64 template and the certificate through
     * RequestGenerator, then sends it with RequestManager, which reports back to onSuccess or
     * onError.
     */
    public void performAuth() {
        try {
            aadharRequestData.setRequestType(EnumRequestType.FINGER_AUTH.toString());
            aadhaarRequestGenerator = new RequestGenerator(aadharRequestData);
            aadhaarRequestGenerator.buildRequest(fingerPrintData, ValdatorFP.this,EnumRequestType.FINGER_AUTH.toString(),uidaiCertificate);
            requestManager = new RequestManager();
            requestManager.authRequest(this,aadharRequestData,this,REQUESTURL);

        } catch (Exception e) {
            // If building or sending throws, the overlay is hidden and the error shown with prefix
            // "3", which tells it apart from "4" in performEkyc and "1" in the receiver.
            Loading.animateView(progressOverlay, View.GONE, 0, 200);
            Toast.makeText(getApplicationContext(),"3"+e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same steps as performAuth, but it sets the ekyc request type and sends it with ekycRequest.
     */
    public void performEkyc() {
        try {
            aadharRequestData.setRequestType(EnumRequestType.FINGER_EKYC.toString());
            aadhaarRequestGenerator = new RequestGenerator(aadharRequestData);
            aadhaarRequestGenerator.buildRequest(fingerPrintData, this,EnumRequestType.FINGER_EKYC.toString(),uidaiCertificate);
            requestManager = new RequestManager();
            requestManager.ekycRequest(this,aadharRequestData,this,REQUESTURL);
        } catch (Exception e) {
            Loading.animateView(progressOverlay, View.GONE, 0, 200);
            Toast.makeText(getApplicationContext(),"4"+e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Exactly one of the three fingerprint icons is visible after this call: the red one.
     */
    public void fingerImageErrorVisibility() {
        mImageViewFingerprintGreen.setVisibility(View.INVISIBLE);
        mImageViewFingerprintGray.setVisibility(View.INVISIBLE);
        mImageViewFingerprintRed.setVisibility(View.VISIBLE);
    }

    /**
     * Counterpart of fingerImageErrorVisibility that leaves only the green icon visible.
     */
    public void fingerImageSuccessVisibility() {
        mImageViewFingerprintGreen.setVisibility(View.VISIBLE);
        mImageViewFingerprintGray.setVisibility(View.INVISIBLE);
        mImageViewFingerprintRed.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPause() {
        Log.i("VJ", "Inside onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.i("VJ", "Inside onResume");
        super.onResume();
    }

    /**
     * Re-initialises the library on every call and, as a side effect, updates the status text and
     * deviceFound; it is called from onCreate, from the attach branch and from proceed.
     */
    public boolean deviceCheck() {
        long error = sgfplib.Init(6L);
        // 0 means success, 55 means device not found
        if (error != 0) {
            if (error == 55) {
                mTextViewResult.setText("Device Not Found!");
                deviceFound = false;
            } else {
                mTextViewResult.setText("Device Error Code: " + error);
                deviceFound = false;
            }
        } else {
            // Init can succeed while no USB device is attached, so this second check is needed
            // before reporting the reader as found.
            if (sgfplib.GetUsbDevice() == null) {
                mTextViewResult.setText("Device Not Found!");
                deviceFound = false;
            } else {
                mTextViewResult.setText("Device Found!");
                deviceFound = true;
            }
        }
        Log.i("VJ", "Inside deviceCheck - " + deviceFound);
        return deviceFound;
    }

    @Override
    public void onDestroy() {
        // The device is closed before the library, and the receiver is removed before
        // super.onDestroy.
        sgfplib.CloseDevice();
        sgfplib.Close();
        unregisterReceiver(mUsbReceiver);
        super.onDestroy();
    }

    /**
     * Hides the overlay and returns the raw response plus the request type with RESULT_OK, so the
     * caller knows which flow produced it.
     */
    @Override
    public void onSuccess(String response) {
        Intent intent = new Intent();
        Loading.animateView(progressOverlay, View.GONE, 0, 200);
        intent.putExtra("ActivityResult", response);
        intent.putExtra("key_request_type", mRequestType);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onError(String response) {
        Loading.animateView(progressOverlay, View.GONE, 0, 200);
        // For example, with attemptsLeft at 3 a response with resultCode "300" drops it to 2 and
        // shows "Attempts Left 2"; the next drops it to 1; a third fails the check because 1 is
        // not above 1 and finishes.
        if(BIO_ERROR_CODE.equalsIgnoreCase(trimMessage(response,"resultCode"))&& attemptsLeft >1) {
                attemptsLeft = attemptsLeft - 1;
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Invalid Biometric Data")
                        .setMessage("Attempts Left "+ attemptsLeft)
                        .setPositiveButton("ok",null)
                        .show();
        }else{
            Intent intent = new Intent();
            intent.putExtra("ActivityResult", response);
            intent.putExtra("key_request_type", mRequestType);
            // RESULT_FIRST_USER tells the caller the request failed, as opposed to RESULT_OK from
            // onSuccess.
            setResult(AppCompatActivity.RESULT_FIRST_USER, intent);
            finish();
        }
    }

    /**
     * Returns the string value of key, e.g. "300" for {"resultCode":"300"}. Unparseable JSON or a
     * missing key makes getString throw JSONException, so it returns null, which never equals
     * BIO_ERROR_CODE in onError.
     */
    public String  trimMessage(String json, String key){
        String trimmedString = null;

        try{
            JSONObject obj = new JSONObject(json);
            if(obj.getString(key) != null) {
                trimmedString = obj.getString(key);
            }
            return trimmedString;
        }catch(JSONException e){
            e.printStackTrace();
            return null;
        }
    }


}
