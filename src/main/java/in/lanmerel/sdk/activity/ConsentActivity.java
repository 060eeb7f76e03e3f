/*
 * Shows the consent screen for one gateway transaction and turns the user's choice into the next
 * step of a verification request. It reads the transaction id and request type from the launching
 * intent, cancels with a message if either is missing, then loads the consent text from the API
 * base URL plus id plus "/agreement". Accepting sends finger request types to FpScanActivity and
 * any other type to an OTP request; denying posts to the transaction's "/status/10" path. Results
 * that come back from the OTP or fingerprint screens are copied unchanged into this activity's own
 * result before it finishes.
 */
package in.lanmerel.sdk.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import in.lanmerel.sdk.R;
import in.lanmerel.sdk.models.ConsentRequest;
import in.lanmerel.sdk.service.InternetService;
import in.lanmerel.sdk.utils.ConstantsUtil;
import in.lanmerel.sdk.utils.EnumRequestType;
import in.lanmerel.sdk.utils.LoadingUtil;

import java.util.ArrayList;
import java.util.List;

public class ConsentActivity extends AppCompatActivity {

    /**
     * Request code for the phone-state permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 4;
    private Button acceptConsent;
    private Button denyConsent;
    private String consentUrl;
    private String requestOtpUrl;
    private String denyConsentUrl;
    String permissions = Manifest.permission.READ_PHONE_STATE;
    private String mRequestType;
    TextView agencyName;
    TextView consentText;
    private String gatewayID;
    /**
     * One ConsentRequest serves the consent text, the OTP request and the deny call.
     */
    ConsentRequest otpRequest;
    View progressOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        otpRequest = new ConsentRequest();
        Bundle extras = getIntent().getExtras();
        // The two checks below run only when the intent carries extras.
        if (extras != null) {
            gatewayID = extras.getString("gateway_transaction_id");
            mRequestType = extras.getString("key_request_type");
            // Missing id: return RESULT_CANCELED with a message and the request type, and return
            // before setContentView, so no UI is built.
            if(gatewayID==null || gatewayID.isEmpty()) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("ActivityResult", "gatewayID is null");
                resultIntent.putExtra("key_request_type", mRequestType);
                setResult(RESULT_CANCELED, resultIntent);
                finish();
                return;
            }
            if(mRequestType==null || mRequestType.isEmpty() ) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("ActivityResult", "requesType is null");
                resultIntent.putExtra("key_request_type", mRequestType);
                setResult(RESULT_CANCELED, resultIntent);
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_sdk_consent);
        // For an id "T1" the URL is the api_base_url string followed by "T1/agreement"; the deny
        // and OTP URLs are built the same way with "/status/10" and "/otp".
        consentUrl = getString(R.string.api_base_url)+ gatewayID + "/agreement";
        initialiseUiComponents();
        // Must come after initialiseUiComponents, because requestConsent is handed the consentText
        // view to fill.
        otpRequest.requestConsent(consentUrl, this, mRequestType, consentText);
        // Asks for READ_PHONE_STATE if it is not yet granted; onCreate goes on without waiting for
        // the answer.
        checkPermissions();
        String name = getString(R.string.agency_name);
        agencyName.setText(name);
    }

    private void initialiseUiComponents() {
        agencyName = (TextView) findViewById(R.id.tvAgencyName);
        consentText = (TextView) findViewById(R.id.tvConsentDetails);
        progressOverlay = findViewById(R.id.sdk_loading_activity);
        acceptConsent = (Button) findViewById(R.id.btnAcceptConsent);
        denyConsent = (Button) findViewById(R.id.btnDenyConsent);
        // The overlay is shown at once; proceedScanMode hides it again on the fingerprint path and
        // when offline, and the OTP call receives it otherwise.
        acceptConsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingUtil.animateView(progressOverlay, View.VISIBLE, 1.0f, 200);
                proceedScanMode();
            }
        });
        denyConsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes first, so offline taps only show a toast and never raise
                // the overlay.
                if (!InternetService.isNetworkStatusAvialable(ConsentActivity.this)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.sdk_internet_connection), Toast.LENGTH_SHORT).show();
                }else {
                    LoadingUtil.animateView(progressOverlay, View.VISIBLE, 1.0f, 200);
                    denyConsentUrl = getString(R.string.api_base_url)+ gatewayID + "/status/10";
                    // denyConsent gets the overlay so it can hide it when the call ends.
                    otpRequest.denyConsent(denyConsentUrl, ConsentActivity.this, mRequestType, progressOverlay);
                }
            }
        });
    }

    /**
     * Returns true when the permission is already granted, or false after issuing the prompt,
     * whose answer arrives in onRequestPermissionsResult.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        result = ContextCompat.checkSelfPermission(this, permissions);
        if (result != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(permissions);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS:

                if (grantResults.length > 0) {
                    int READ_PHONE_STATE = grantResults[0];
                }
                break;
        }
    }

    /**
     * Relays a child screen's outcome: for REQUEST_FOR_OTP or REQUEST_FOR_BIOMETRIC with RESULT_OK
     * or RESULT_ERROR it copies ActivityResult and key_request_type into a new intent, sets the
     * same result code and finishes. Other codes, such as a cancelled child screen, leave this
     * screen open so the user can choose again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ConstantsUtil.REQUEST_FOR_OTP && resultCode == RESULT_OK) {
            String result = data.getStringExtra("ActivityResult");
            mRequestType = data.getStringExtra("key_request_type");
            Intent resultIntent = new Intent();
            resultIntent.putExtra("ActivityResult", result);
            resultIntent.putExtra("key_request_type", mRequestType);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
        if (requestCode == ConstantsUtil.REQUEST_FOR_OTP && resultCode == ConstantsUtil.RESULT_ERROR) {
            String result = data.getStringExtra("ActivityResult");
            mRequestType = data.getStringExtra("key_request_type");
            Intent resultIntent = new Intent();
            resultIntent.putExtra("ActivityResult", result);
            resultIntent.putExtra("key_request_type", mRequestType);
            setResult(ConstantsUtil.RESULT_ERROR, resultIntent);
            finish();
        }


        if (requestCode == ConstantsUtil.REQUEST_FOR_BIOMETRIC && resultCode == RESULT_OK) {
            String result = data.getStringExtra("ActivityResult");
            mRequestType = data.getStringExtra("key_request_type");
            Intent resultIntent = new Intent();
            resultIntent.putExtra("ActivityResult", result);
            resultIntent.putExtra("key_request_type", mRequestType);
            setResult(RESULT_OK, resultIntent);
            finish();
        }

        if (requestCode == ConstantsUtil.REQUEST_FOR_BIOMETRIC && resultCode == ConstantsUtil.RESULT_ERROR) {
            String result = data.getStringExtra("ActivityResult");
            mRequestType = data.getStringExtra("key_request_type");
            Intent resultIntent = new Intent();
            resultIntent.putExtra("ActivityResult", result);
            resultIntent.putExtra("key_request_type", mRequestType);
            setResult(ConstantsUtil.RESULT_ERROR, resultIntent);
            finish();
        }
    }

    /**
     * Chooses the verification path from the request type, compared case-insensitively with the
     * service names of FINGER_EKYC and FINGER_AUTH.
     */
    public void proceedScanMode() {
        if (mRequestType.equalsIgnoreCase(EnumRequestType.FINGER_EKYC.getServiceName())
                ||
                mRequestType.equalsIgnoreCase(EnumRequestType.FINGER_AUTH.getServiceName())) {
            // Hides the overlay before leaving, since it would otherwise still cover this screen
            // when the user comes back.
            LoadingUtil.animateView(progressOverlay, View.GONE, 0, 200);
            Intent intent = new Intent(getApplicationContext(), FpScanActivity.class);
            intent.putExtra("gateway_transaction_id",gatewayID);
            intent.putExtra("key_request_type",mRequestType);
            // REQUEST_FOR_BIOMETRIC routes FpScanActivity's result to the matching branches in
            // onActivityResult.
            startActivityForResult(intent, ConstantsUtil.REQUEST_FOR_BIOMETRIC);
        } else {
            if (!InternetService.isNetworkStatusAvialable(ConsentActivity.this)) {
                LoadingUtil.animateView(progressOverlay, View.GONE, 0, 200);
                Toast.makeText(getApplicationContext(), getString(R.string.sdk_internet_connection), Toast.LENGTH_SHORT).show();
            } else {
                requestOtpUrl = getString(R.string.api_base_url)+ gatewayID + "/otp";
                // The overlay and transaction id go with the request so the OTP step can hide the
                // overlay and continue with the same transaction.
                otpRequest.requestOtp(requestOtpUrl, this, mRequestType, progressOverlay, gatewayID);
            }
        }
    }
}
