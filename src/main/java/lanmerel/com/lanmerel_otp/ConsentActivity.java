/*
 * Shows a consent screen for an Aadhaar request. On acceptance it either offers a choice of
 * biometric scanner or asks the server for an OTP, then passes the final result back to its
 * caller. onCreate checks the incoming number, fills in the consent text and asks for the phone
 * and location permissions. Accepting first makes sure GPS is on, using the Play services location
 * settings check when it is off; the location result in onActivityResult resumes the same path.
 * The child screens (OTP entry and the two scanner activities) report back through
 * onActivityResult, which copies their text and request type into this activity's result and
 * finishes.
 */
package lanmerel.com.lanmerel_otp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import lanmerel.com.lanmerel_otp.Utilities.AsyncJsonRequest;
import lanmerel.com.lanmerel_otp.Utilities.CommonUtils;
import lanmerel.com.lanmerel_otp.Utilities.ConstantsUtil;
import lanmerel.com.lanmerel_otp.Utilities.EnumRequestType;
import lanmerel.com.lanmerel_otp.service.Loading;

public class ConsentActivity extends AppCompatActivity {

    WebView consent;
    TextView consent_title;
    Dialog dialog;
    TextView mobileEmailText, mobileEmailTitle;
    /**
     * This request code is given to the location-settings dialog; onActivityResult matches it to
     * resume the flow or ask again.
     */
    static final int REQUEST_LOCATION = 199;
    /**
     * enableLoc builds this client on its first call and reuses it on later calls, so repeated
     * accepts do not create new clients.
     */
    private GoogleApiClient googleApiClient;
    /** One queue for every OTP request, so its threads are started once. */
    private static RequestQueue queue;
    /**
     * This loading overlay is shown before network work. It is hidden on every outcome of the OTP
     * call and when the scanner dialog opens.
     */
    View progressOverlay;
    private Button acceptContinue;
    /**
     * Both values come from the launching intent. mRequestType is later overwritten with the value
     * a child screen returns.
     */
    private String mAdhaarNumber,mRequestType;
    /**
     * The resource value "Y", in any case, turns on the mobile and email consent section.
     */
    private String mobileEmailRequired;
    /**
     * The code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 4;

    //*******Agar Permission check karana hai toh isko define karna hoga.*****************
    String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent);

        // Without extras, neither field is set here.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAdhaarNumber = extras.getString("key_adhaar");
            mRequestType = extras.getString("key_request_type");


            // Any value that is not exactly 12 characters long is rejected. For example, an
            // 11-digit number returns RESULT_CANCELED with a message under ActivityResult. The
            // characters themselves are not checked to be digits.
            if (mAdhaarNumber == null || mAdhaarNumber.isEmpty() || mAdhaarNumber.length()!=12) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("ActivityResult","AADHAAR NUMBER CANNOT BE NULL");
                returnIntent.putExtra("key_request_type",mRequestType);
                setResult(Activity.RESULT_CANCELED, returnIntent);
                finish();
            }
        }

        // One Dialog is made per activity. Its content is set only when a fingerprint request
        // opens the scanner choice.
        dialog = new Dialog(this);

        dialog.dismiss();

        // The views must be bound before the consent text and the mobile and email labels are
        // filled in below.
        initialiseUiComponents();

        // The returned flag is not used, so the screen keeps loading while the permission prompt
        // is up.
        checkPermissions();

        String agencyServiceName = getString(R.string.agency_service_name);
        String agencyName = getString(R.string.agency_name);
        // The consent template takes three arguments in order: the service name, then the agency
        // name twice.
        String consent_text = String.format(getString(R.string.authentication_consent_text),agencyServiceName,agencyName,agencyName);
        // The formatted text is rendered as HTML in the WebView.
        consent.loadData(String.format(" %s ", consent_text),"text/html", "utf-8");
        consent_title.setText(agencyName);


         mobileEmailRequired = getString(R.string.mobile_email_required);
        // With any other value both labels are set INVISIBLE, which keeps their space in the
        // layout.
        if (mobileEmailRequired.equalsIgnoreCase("Y")) {
            mobileEmailTitle.setText(getString(R.string.consent_for_mobile_email));
            mobileEmailText.setText(getString(R.string.mobile_email_consent_text));
        } else {
            mobileEmailText.setVisibility(View.INVISIBLE);
            mobileEmailTitle.setVisibility(View.INVISIBLE);
        }

    }

    /**************
     * initializing all ui component
     *************/
    private void initialiseUiComponents(){


        consent_title = (TextView) findViewById(R.id.consent_title);
        consent = (WebView) findViewById(R.id.consent);

        mobileEmailText = (TextView) findViewById(R.id.mobile_email_text);
        mobileEmailTitle = (TextView) findViewById(R.id.mobile_email_title);
        progressOverlay = findViewById(R.id.activity_loading);

        acceptContinue = (Button) findViewById(R.id.acceptContinue);
        // Tapping accept starts onClickAccept. The same flow is resumed from onActivityResult
        // after the location dialog.
        acceptContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAccept();
            }
        });

    }

    /************
     *
     *when user  click on accept buttton
     ***********/
    public void onClickAccept() {

            // Without a GPS provider the toast is shown and the next condition is false, so the
            // flow goes straight on to the API call.
            if(!hasGPSDevice(this)) {
                Toast.makeText(ConsentActivity.this, "Gps not Supported", Toast.LENGTH_SHORT).show();
            }

            // With GPS present but switched off, enableLoc asks the user to turn it on. The API
            // call then waits for that dialog's result in onActivityResult.
            if(!((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER) && hasGPSDevice(ConsentActivity.this)) {
                enableLoc();
            } else{

                        // The overlay goes up first because callAPIForOtpOrBiometric either hides
                        // it again for the scanner dialog or leaves it up until the OTP call
                        // returns.
                        Loading.animateView(progressOverlay, View.VISIBLE, 1.0F , 200);
                        callAPIForOtpOrBiometric();
        }

    }
    /**
     * Builds the Play services client on the first call and asks for high-accuracy location
     * settings; only RESOLUTION_REQUIRED shows the system dialog.
     */
    private void enableLoc() {

            if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(ConsentActivity.this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                        @Override
                        public void onConnectionSuspended(int i) {
                            // A suspended connection is simply reconnected.
                            googleApiClient.connect();
                        }

                        @Override
                        public void onConnected(Bundle bundle) {

                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            // A failed connection is only logged. The settings check below is
                            // still made with this client.
                            Log.d("Location error","Location error " + connectionResult.getErrorCode());
                        }
                    }).build();
            // connect() is asynchronous. The settings check below is issued right away and does
            // not wait for onConnected.
            googleApiClient.connect();
            }

            // This asks for high accuracy with a 30 000 ms interval and a 5 000 ms fastest
            // interval. These values only shape the settings check, because this class requests no
            // location updates.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            builder.setAlwaysShow(true);

            // The check runs asynchronously, and its outcome arrives in onResult on the callback
            // below.
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // If the dialog cannot be launched, the exception is swallowed and the
                            // user stays on the consent screen.
                            try {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                status.startResolutionForResult(ConsentActivity.this, REQUEST_LOCATION);
                            } catch (IntentSender.SendIntentException e) {

                            }
                            break;
                    }
                }
            });

    }

    /**
     * Reports whether the device lists a GPS provider at all, enabled or not. A missing
     * LocationManager or provider list counts as no GPS.
     */
    private boolean hasGPSDevice(Context context) {
        final LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mgr == null)
            return false;
        final List<String> providers = mgr.getAllProviders();
        if (providers == null)
            return false;
        return providers.contains(LocationManager.GPS_PROVIDER);
    }
    /******
     *
     * calling otp api
     ****/
    private void callOtpApi()
    {
        // When offline, the progress overlay shown by the caller is hidden and a toast is shown.
        if (!CommonUtils.isNetworkStatusAvialable(this)) {
            Loading.animateView(progressOverlay, View.GONE, 0.0F, 200);
            Toast.makeText(getApplicationContext(), getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
        } else {
            // The number is the last path segment after api_base_url plus "aadhaar/otp/". Because
            // the strings are joined directly, the base URL must end with a slash.
            String url = getString(R.string.api_base_url) + "aadhaar/otp/" + mAdhaarNumber;

            // This is a GET with no body. The success handler never reads the JSON content; only
            // its arrival matters.
            AsyncJsonRequest request = new AsyncJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {

                    Loading.animateView(progressOverlay, View.GONE, 0.0F, 200);
                    // The number and request type are carried on so that OTP entry can build its
                    // own request.
                    Intent intent = new Intent(getApplicationContext(), EnterOtpActivity.class);
                    intent.putExtra("key_adhaar", mAdhaarNumber);
                    intent.putExtra("key_request_type", mRequestType);
                    // On success, OTP entry opens with REQUEST_FOR_OTP, and its result is relayed
                    // in onActivityResult.
                    startActivityForResult(intent, ConstantsUtil.REQUEST_FOR_OTP);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    // The overlay is hidden first so that it clears whichever branch follows.
                    Loading.animateView(progressOverlay, View.GONE, 0.0F, 200);
                    NetworkResponse response = volleyError.networkResponse;

                    // Only an error that carries a response body ends this screen with
                    // RESULT_FIRST_USER and the body text. A timeout or a no-connection error has
                    // no networkResponse, so the user stays on the consent screen.
                    if (response != null && response.data != null) {
                        // The body bytes are decoded with the platform default charset.
                        String responseString = new String(response.data);
                        Intent intent = new Intent();
                        intent.putExtra("ActivityResult", responseString.toString());
                        intent.putExtra("key_request_type",mRequestType);
                        setResult(Activity.RESULT_FIRST_USER, intent);
                        finish();
                    }
                    Log.d("check volleyError", volleyError.toString());

                }

            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();

                    // Every OTP request carries the configured API key in the QT_API_KEY header.
                    headers.put("QT_API_KEY", getString(R.string.api_key));
                    return headers;
                }
            };

            // A 20 000 ms timeout with 0 retries means each accept sends exactly one attempt, so
            // the backoff multiplier has no effect.
            request.setRetryPolicy(new DefaultRetryPolicy(20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The queue is created on first use from the application context and reused by later
            // instances of this activity.
            if (queue == null) queue = Volley.newRequestQueue(getApplicationContext());
            queue.add(request);

        }
    }

    /**
     * Requests only the permissions not yet granted, all in one prompt. Returns true when none are
     * missing and false when a prompt was started.
     */
    private  boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

            /* result of the permission request; only the first grant is read and nothing acts on it */
            @Override
            public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
                switch (requestCode) {
                    case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                        boolean allgranted = false;
                        if (grantResults.length > 0) {
                            allgranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                        }
                    }
                    break;

                }
            }

             /******
             *
             * on activity result
             */

            @Override
            protected void onActivityResult(int requestCode, int responseCode, Intent data) {

                // Results from OTP entry and scanners are forwarded with the same code, text and
                // request type. data is assumed non-null for these codes.
                if (requestCode == ConstantsUtil.REQUEST_FOR_OTP
                        && responseCode == Activity.RESULT_OK) {
                    // The child's text and request type are copied unchanged into this activity's
                    // RESULT_OK result.
                    String responseString = data.getStringExtra("ActivityResult");
                    mRequestType = data.getStringExtra("key_request_type");
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("ActivityResult", responseString);
                    returnIntent.putExtra("key_request_type", mRequestType);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
                 // Failures from OTP entry arrive as RESULT_FIRST_USER and are relayed with the
                 // same code. RESULT_CANCELED from a child, such as after Back, matches no branch
                 // and leaves this screen open.
                 if (requestCode == ConstantsUtil.REQUEST_FOR_OTP
                        && responseCode == Activity.RESULT_FIRST_USER) {
                    String responseString = data.getStringExtra("ActivityResult");
                    mRequestType = data.getStringExtra("key_request_type");
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("ActivityResult", responseString);
                    returnIntent.putExtra("key_request_type", mRequestType);
                    setResult(Activity.RESULT_FIRST_USER, returnIntent);
                    finish();
                }
                // Each finishing branch above is checked in turn. Because a request code matches
                // only one block, at most one of these paths ends the screen.
                if(requestCode == REQUEST_LOCATION) {
                    // Any result other than RESULT_CANCELED (0) counts as location enabled and
                    // restarts the flow with the overlay. A cancel runs the settings check again
                    // through enableLoc, so the user is asked again after each cancel.
                    if(responseCode != 0){

                        Loading.animateView(progressOverlay, View.VISIBLE, 1.0F, 200);
                            
                            callAPIForOtpOrBiometric();
                    } else{
                        enableLoc();
                    }
                }
                // Scanner results are relayed in the same way as OTP results, keeping RESULT_OK
                // and RESULT_FIRST_USER as they came.
                if (requestCode == ConstantsUtil.REQUEST_FOR_BIOMETRIC
                        && responseCode == Activity.RESULT_OK) {
                    String responseString = data.getStringExtra("ActivityResult");
                    mRequestType = data.getStringExtra("key_request_type");
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("ActivityResult", responseString);
                    returnIntent.putExtra("key_request_type", mRequestType);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }

                if (requestCode == ConstantsUtil.REQUEST_FOR_BIOMETRIC
                        && responseCode == Activity.RESULT_FIRST_USER) {
                    String responseString = data.getStringExtra("ActivityResult");
                    mRequestType = data.getStringExtra("key_request_type");
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("ActivityResult", responseString);
                    returnIntent.putExtra("key_request_type", mRequestType);
                    setResult(Activity.RESULT_FIRST_USER, returnIntent);
                    finish();
                }
            }


             /******
             * check if fingerauth/finger kyc
             * if true...scanner option is available.
             */

            public void callAPIForOtpOrBiometric(){


                // Request types are matched ignoring case. The two fingerprint types open a choice
                // between two scanner activities, and every other type goes to the OTP call.
                if(mRequestType.equalsIgnoreCase(EnumRequestType.FINGER_EKYC.getAgency_service_name())|| mRequestType.equalsIgnoreCase(EnumRequestType.FINGER_AUTH.getAgency_service_name())) {

                    // The layout is set again on each call, so the same Dialog shows fresh views
                    // with new listeners.
                    dialog.setContentView(R.layout.custom_dialog);
                    TextView mantraView = dialog.findViewById(R.id.tvMantra);
                    TextView tvValdator = dialog.findViewById(R.id.tvValdator);

                    mantraView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), MantraScanActivity.class);
                            intent.putExtra("key_adhaar", mAdhaarNumber);
                            intent.putExtra("key_request_type", mRequestType);
                            // Both scanner choices use REQUEST_FOR_BIOMETRIC, so onActivityResult
                            // handles their results alike.
                            startActivityForResult(intent, ConstantsUtil.REQUEST_FOR_BIOMETRIC);
                        }
                    });

                    tvValdator.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), FingerPrintActivity.class);
                            intent.putExtra("key_adhaar", mAdhaarNumber);
                            intent.putExtra("key_request_type", mRequestType);
                            startActivityForResult(intent, ConstantsUtil.REQUEST_FOR_BIOMETRIC);
                        }
                    });
                    dialog.show();
                    // No network call happens on this path, so the overlay put up by the caller is
                    // hidden once the dialog is shown.
                    Loading.animateView(progressOverlay, View.GONE, 0.0F, 200);
                }else{
                    callOtpApi();
                }
            }
}
