/*
 * Drives a USB fingerprint reader through JSGFPLib to capture one finger, turn it into a Base64
 * template and send it as an authentication or eKYC request that RequestGenerator builds and
 * RequestManager sends. onCreate fills the shared AadhaarRequest from intent extras and resources,
 * registers the USB broadcast receiver and runs deviceCheck. deviceCheck initialises the library,
 * asks for USB permission and, once permission is held, opens the device through deviceInit.
 * onClickProceed repeats that check and, when it passes, CaptureFingerPrint grabs an image on a
 * worker thread, then returns to the UI thread to grade its quality and pick performAuth or
 * performEkyc by request type. The RequestManager callbacks onSuccess and onError close the
 * activity with a result, except that a biometric error leaves the user on screen while attempts
 * remain.
 */
package lanmerel.com.lanmerel_otp;

import ValdaTor.FDxSDKPro.JSGFPLib;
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
import android.widget.Button;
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
import lanmerel.com.lanmerel_otp.service.GPSTracker;
import lanmerel.com.lanmerel_otp.service.Loading;

/**
 * Passes itself to RequestManager as the callback, so the server reply arrives in onSuccess or
 * onError below.
 */
public class FingerPrintActivity extends AppCompatActivity implements RequestManager.CallBackResponseOnSuccess {


    private static final String TAG = "ValdaTor USB";
    GPSTracker GPS;
    private Button btProceed;
    private JSGFPLib sgfplib;

    private String mAdhaarNumber;
    private String mRequestType;
    String biometricDeviceModel;

    private int mImageWidth;
    private int mImageHeight;
    /**
     * One-element array used as an out-parameter: GetImageQuality writes its score into index 0,
     * and the score is read only after that call returns 0.
     */
    private int[] imgQlty = new int[]{70};

    AadhaarRequest aadharRequestData;
    RequestGenerator aadhaarRequestGenerator;
    RequestManager requestManager;
    String REQUESTURL;
    String uidaiCertificate;
    boolean deviceFound;
    /**
     * Output buffer for CreateTemplate, allocated at 1200 bytes in deviceInit; GetTemplateSize
     * reports how many of those bytes were filled, and only that prefix is encoded.
     */
    private byte[] EKYCmRegisterTemplate;
    /**
     * Base64 template from the latest good capture; performAuth and performEkyc hand it to
     * RequestGenerator.buildRequest.
     */
    String fingerPrintData;

    private TextView mTextViewResult;

    private ImageView mImageViewFingerprintGray;
    private ImageView mImageViewFingerprintRed;
    private ImageView mImageViewFingerprintGreen;
    /**
     * resultCode value in an error reply that onError treats as invalid biometric data, letting
     * the user retry instead of closing the screen.
     */
    private String BIO_ERROR_CODE = "300";
    /**
     * Retry budget for that error: onError decrements it only while it is above 1, so from 3 the
     * user sees "Attempts Left 2", then "Attempts Left 1", and the third such error finishes the
     * activity.
     */
    private int attemptsLeft = 3;

    View progressOverlay;


    /**
     * Action carried by the permission PendingIntent; the receiver is registered for it so the
     * grant or denial from requestPermission reaches mUsbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    private static final String ACTION_USB_ATTACHED_PERMISSION = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    private static final String ACTION_USB_DETACHED_PERMISSION = "android.hardware.usb.action.USB_DEVICE_DETACHED";

    private PendingIntent mPermissionIntent;

    private IntentFilter permissionFilter;
    private IntentFilter attachFilter;
    private IntentFilter detachFilter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_print);

        uiInitialize();

        // Without extras, both fields stay null and are still copied into the request below.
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
        // Auth and eKYC requests both go to this one URL, through different RequestManager
        // methods.
        REQUESTURL = getString(R.string.api_base_url) + "aadhaar/new";
        uidaiCertificate = getString(R.string.uidai_certificate);

        GPS = new GPSTracker(this) {
            @Override
            public Location getLocation() {
                return super.getLocation();
            }
        };


        // A location fix is requested up front; when location is unavailable the tracker's
        // settings prompt is shown, but setup carries on either way.
        GPS.getLocation();
        if (!GPS.canGetLocation()) {
            GPS.showSettingsAlert();
        }

        // Must exist before deviceCheck runs, because deviceCheck passes it to requestPermission.
        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
        permissionFilter = new IntentFilter(ACTION_USB_PERMISSION);
        attachFilter = new IntentFilter(ACTION_USB_ATTACHED_PERMISSION);
        detachFilter = new IntentFilter(ACTION_USB_DETACHED_PERMISSION);

        // One receiver serves all three actions; onDestroy unregisters it once, which drops every
        // registration.
        registerReceiver(mUsbReceiver, permissionFilter);
        registerReceiver(mUsbReceiver, attachFilter);
        registerReceiver(mUsbReceiver, detachFilter);

        // The library has to be built before deviceCheck, which calls Init on it; checking here
        // shows the device status before any tap.
        sgfplib = new JSGFPLib((UsbManager)getSystemService(Context.USB_SERVICE));
        Log.i("VJ" , "Inside onCreate");
        deviceCheck();

    }

    /**
     * Looks up the views the rest of the activity writes to; onCreate calls it first so
     * mTextViewResult exists before deviceCheck sets status text.
     */
    public void uiInitialize() {
        mTextViewResult = (TextView) findViewById(R.id.textViewResult);
        mImageViewFingerprintGray = (ImageView) findViewById(R.id.imageViewFPStartScan);
        mImageViewFingerprintRed = (ImageView) findViewById(R.id.imageViewFPError);
        mImageViewFingerprintGreen = (ImageView) findViewById(R.id.imageViewFPSuccess);

        progressOverlay = (FrameLayout) findViewById(R.id.activity_loading);

        btProceed = (Button) findViewById(R.id.proceed);
        btProceed.setText("Get Permission");
    }


    /**
     * Without network access it only shows a toast. Otherwise it reruns deviceCheck, so a tap made
     * after permission is granted opens the device and starts a capture, while a tap without
     * permission only requests it again.
     */
    public void onClickProceed(View view) {

        Log.i("VJ" , "Inside proceed");

        if (!CommonUtils.isNetworkStatusAvialable(this)) {
            Toast.makeText(getApplicationContext(), getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
        } else {
            sgfplib.GetUsbDevice();
            if (deviceCheck()) {

                btProceed.setText("Capture");

                CaptureFingerPrint();
            }
        }
    }

    /**
     * Runs a capture of up to 15 s on its own thread and handles its result on the UI thread. The
     * image buffer size comes from deviceInit, which deviceCheck runs before this is reached from
     * onClickProceed.
     */
    public void CaptureFingerPrint() {
        mTextViewResult.setText("Capturing FingerPrint");
        new Thread(new Runnable() {

            @Override
            public void run() {
                Log.i("VJ" , "Inside capture");
                // One byte per pixel from the size deviceInit read, e.g. a 260 x 300 image needs
                // 78000 bytes.
                byte[] mRegisterImage = new byte[mImageWidth * mImageHeight];
                long result;
                sgfplib.SetLedOn(true);
                long timeout = 15000; // Timeout in milliseconds
                long LFDLevel = 50;
                // GetImageEx blocks this worker thread until a finger is read or the timeout
                // passes; 999 matches none of the handled codes, so it reaches the generic failure
                // message.
                result = (sgfplib != null) ? sgfplib.GetImageEx(mRegisterImage, timeout, LFDLevel) : 999L;
                sgfplib.SetLedOn(false);
                // SDK error codes: 0 = no error, 54 = timeout, 55 = device not found
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    // Quality is graded only when capture succeeded and the quality call itself
                    // returned 0; a failed quality call matches neither 54 nor 55 and gets the
                    // generic message.
                    if (result == 0L && sgfplib.GetImageQuality(mImageWidth, mImageHeight, mRegisterImage, imgQlty) == 0L) {

                        // The score must exceed 75, so exactly 75 counts as bad and the user has
                        // to tap again.
                        if (imgQlty[0] > 75) {
                            try {
                                mTextViewResult.setText("Image Quality is Good ");
                                fingerImageSuccessVisibility();
                                // Clicks stay off while the request is in flight; onSuccess,
                                // onError and the catch blocks of performAuth and performEkyc turn
                                // them back on.
                                btProceed.setClickable(false);
                                // ISO 19794 template format
                                sgfplib.SetTemplateFormat((short) 768);
                                SGFingerInfo info = new SGFingerInfo();
                                sgfplib.CreateTemplate(info, mRegisterImage, EKYCmRegisterTemplate);
                                int[] quality = new int[1];
                                // Despite its name, quality[0] receives the template length here,
                                // and that length bounds the Base64 encoding below.
                                sgfplib.GetTemplateSize(EKYCmRegisterTemplate, quality);
                                String results = Base64.encodeToString(EKYCmRegisterTemplate, 0, quality[0], Base64.NO_WRAP);
                                fingerPrintData = results;
                                // Only the finger-auth service name selects authentication; any
                                // other request type goes to eKYC.
                                if (mRequestType.equalsIgnoreCase(EnumRequestType.FINGER_AUTH.getAgency_service_name())) {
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

                    } else if (result == 54L) {

                        mTextViewResult.setText("Time OUT, Retry");

                        fingerImageErrorVisibility();
                    } else if (result == 55L) {

                        fingerImageErrorVisibility();
                        mTextViewResult.setText("Device Disconnected, Retry");

                    } else {
                        mTextViewResult.setText("Failed to Capture FingerPrint, Please  Retry");

                        fingerImageErrorVisibility();

                    }

                    }
                });

            }
        }).start();

    }

    /**
     * Marks the shared request as finger auth, lets RequestGenerator fill it from the template and
     * certificate, then sends it with this activity as callback. On an exception it hides the
     * overlay, re-enables the button and shows the message prefixed with 3.
     */
    public void performAuth() {

        try {
            aadharRequestData.setRequestType(EnumRequestType.FINGER_AUTH.toString());
            aadhaarRequestGenerator = new RequestGenerator(aadharRequestData);
            aadhaarRequestGenerator.buildRequest(fingerPrintData, this, EnumRequestType.FINGER_AUTH.toString(), uidaiCertificate);
            requestManager = new RequestManager();
            requestManager.authRequest(this, aadharRequestData, this, REQUESTURL);
        } catch (Exception e) {
            Loading.animateView(progressOverlay, View.GONE, 0, 200);
            btProceed.setClickable(true);
            Toast.makeText(getApplicationContext(), "3" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Same sequence as performAuth for eKYC; its error toast is prefixed with 4, so the two
     * failures can be told apart.
     */
    public void performEkyc() {
        try {
            aadharRequestData.setRequestType(EnumRequestType.FINGER_EKYC.toString());
            aadhaarRequestGenerator = new RequestGenerator(aadharRequestData);
            aadhaarRequestGenerator.buildRequest(fingerPrintData, this, EnumRequestType.FINGER_EKYC.toString(), uidaiCertificate);
            requestManager = new RequestManager();
            requestManager.ekycRequest(this, aadharRequestData, this, REQUESTURL);
        } catch (Exception e) {
            Loading.animateView(progressOverlay, View.GONE, 0, 200);
            btProceed.setClickable(true);
            Toast.makeText(getApplicationContext(), "4" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Shows only the red icon; fingerImageSuccessVisibility below is its counterpart and shows
     * only the green one.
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

    @Override
    public void onPause() {
        Log.i("VJ" , "Inside onPause");
        super.onPause();

    }

    @Override
    protected void onResume() {
        Log.i("VJ" , "Inside onResume");
        super.onResume();
    }

    /**
     * The permission answer records the USB device name as the biometric device model, an attach
     * records a fixed model name, and a detach resets the status and button text.
     */
    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("VJ" , "Inside onRecieve");
            String action = intent.getAction();

            // The three checks are separate ifs, but an intent has one action, so at most one
            // branch runs per broadcast.
            if (ACTION_USB_PERMISSION.equals(action)) {
                Log.i("VJ" , "Inside ACTION_USB_PERMISSION");
                synchronized (this) {
                    try {
                        UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            if (device != null) {
                                Log.d(TAG, "Vendor ID : " + device.getVendorId() + "\n");
                                Log.d(TAG, "Product ID: " + device.getProductId() + "\n");
                                try {
                                    biometricDeviceModel = device.getDeviceName();
                                    aadharRequestData.setBiometricDeviceModel(biometricDeviceModel);
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), "1" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                }

                            } else
                                Log.e(TAG, "mUsbReceiver.onReceive() Device is null");
                        } else
                            Log.e(TAG, "mUsbReceiver.onReceive() permission denied for device " + device);
                    } catch (Exception e) {

                        Toast.makeText(getApplicationContext(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }
                }

            }
            if (ACTION_USB_ATTACHED_PERMISSION.equals(action)) {

                Log.i("VJ" , "Inside ACTION_USB_DEVICE_ATTACHED");
                mTextViewResult.setText("Device Connected - Valdator Hu20");

                synchronized (this) {
                    try {
                        UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            if (device != null) {
                                Log.d(TAG, "Vendor ID : " + device.getVendorId() + "\n");
                                Log.d(TAG, "Product ID: " + device.getProductId() + "\n");
                                try {

                                    biometricDeviceModel = "Valdator Hu20";
                                    aadharRequestData.setBiometricDeviceModel(biometricDeviceModel);
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), "1" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                }

                            } else
                                Log.e(TAG, "mUsbReceiver.onReceive() Device is null");
                        } else
                            Log.e(TAG, "mUsbReceiver.onReceive() permission denied for device " + device);
                    } catch (Exception e) {

                        Toast.makeText(getApplicationContext(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }
                }


            }
            if (ACTION_USB_DETACHED_PERMISSION.equals(action)) {
                mTextViewResult.setText("Device Disconnected, Please Reconnect.");
                btProceed.setText("GET PERMISSION");
            }
        }

    };

    /**
     * Opens the reader, reads the image width and height that CaptureFingerPrint uses for its
     * buffer and quality call, and allocates the template buffer. On an exception it only logs and
     * sets the status text, so the fields keep their earlier values.
     */
    public void deviceInit() {
        Log.i("VJ" , "Inside deviceInit");
        try {
            sgfplib.OpenDevice(6L);
            SGDeviceInfoParam deviceInfo = new SGDeviceInfoParam();
            sgfplib.GetDeviceInfo(deviceInfo);
            mImageWidth = deviceInfo.imageWidth;
            mImageHeight = deviceInfo.imageHeight;
            EKYCmRegisterTemplate = new byte[1200];
        } catch (Exception e) {
            Log.e("VJ" , e.getMessage());
            e.printStackTrace();
            mTextViewResult.setText("Device Initialisation Failed");
        }

    }

    /**
     * Returns true only when Init returns 0, a USB device is found and permission is already held,
     * in which case deviceInit has opened the device. requestPermission answers asynchronously
     * through mUsbReceiver, so on a first call hasPermission can still be false and only a later
     * check proceeds.
     */
    public boolean deviceCheck() {
        long result;
        result = sgfplib.Init(6L);

        if (result != 0L) {
            // 55 is the device-not-found code also handled in CaptureFingerPrint; any other
            // non-zero code is shown as its number.
            if (result == 55L) {

                mTextViewResult.setText("Device Not Found!");
                deviceFound = false;
            } else {
                mTextViewResult.setText("Device Error Code: " + result);
                deviceFound = false;
            }
        } else {

            UsbDevice usbDevice = sgfplib.GetUsbDevice();
            if (usbDevice == null) {
                mTextViewResult.setText("Device Not Found!");
                deviceFound = false;
            } else {
                mTextViewResult.setText("Getting Permission!");
                deviceFound = true;
                sgfplib.GetUsbManager().requestPermission(usbDevice, mPermissionIntent);
                btProceed.setText("Capture");
                mTextViewResult.setText("Ready to capture!");
                if (sgfplib.GetUsbManager().hasPermission(usbDevice)) {

                    btProceed.setText("Capture");
                    deviceInit();
                    deviceFound = true;

                } else {


                    deviceFound = false;
                }
            }

        }

        Log.i("VJ" , "Inside deviceCheck - "+deviceFound);
        return deviceFound;
    }

    /**
     * Closes the device before releasing the library, then drops the receiver registered in
     * onCreate.
     */
    @Override
    public void onDestroy() {

        sgfplib.CloseDevice();
        sgfplib.Close();
        unregisterReceiver(mUsbReceiver);
        super.onDestroy();


    }

    /**
     * Returns the server reply and the request type to the caller with RESULT_OK, then closes the
     * screen.
     */
    @Override
    public void onSuccess(String results) {
        btProceed.setClickable(true);
        Intent intent = new Intent();
        Loading.animateView(progressOverlay, View.GONE, 0.0f, 200);
        intent.putExtra("ActivityResult", results);
        intent.putExtra("key_request_type", mRequestType);
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * A biometric error with attempts remaining shows a dialog and keeps the screen open. Any
     * other reply, including one that is not JSON (trimMessage then yields null, which never
     * equals the code), finishes with RESULT_FIRST_USER and the reply attached.
     */
    @Override
    public void onError(String results) {
        btProceed.setClickable(true);
        Loading.animateView(progressOverlay, View.GONE, 0.0f, 200);
        if (BIO_ERROR_CODE.equalsIgnoreCase(trimMessage(results, "resultCode"))) {
            if (attemptsLeft > 1) {
                attemptsLeft = attemptsLeft - 1;
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Invalid Biometric Data")
                        .setMessage("Attempts Left " + attemptsLeft)
                        .setPositiveButton("ok", null)
                        .show();
                return;
            }

        }


        Intent intent = new Intent();
        intent.putExtra("ActivityResult", results);
        intent.putExtra("key_request_type", mRequestType);
        setResult(RESULT_FIRST_USER, intent);
        finish();

    }

    /**
     * Returns the string stored under key, or null when the text is not a JSON object or lacks the
     * key, since getString throws JSONException in both cases.
     */
    public String trimMessage(String json, String key) {
        String trimmedString = null;

        try {
            JSONObject obj = new JSONObject(json);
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
