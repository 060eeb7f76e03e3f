/*
 * Shows the OTP entry screen for one gateway transaction, sends either a resend or a verification
 * request, and returns the server's reply to the screen that started it. onCreate reads the
 * transaction id, request type and prompt text from the Intent extras. It then builds one URL
 * ending in "/otp", which both actions use. A resend goes through ConsentRequest.requestOtp, which
 * on success replaces this screen with a new one. A submit fills the shared AadhaarRequest and
 * hands it to ServiceRequest, whose reply arrives in onSuccess or onError; each of these hides the
 * overlay, sets the result and finishes.
 */
package in.lanmerel.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.lanmerel.sdk.R;
import in.lanmerel.sdk.models.AadhaarRequest;
import in.lanmerel.sdk.models.ConsentRequest;
import in.lanmerel.sdk.models.ResponseManager;
import in.lanmerel.sdk.models.ServiceRequest;
import in.lanmerel.sdk.service.InternetService;
import in.lanmerel.sdk.utils.EnumRequestType;
import in.lanmerel.sdk.utils.LoadingUtil;
import in.lanmerel.sdk.utils.StringUtils;

/**
 * Implements ResponseManager so it can pass itself to ServiceRequest and receive the reply
 * directly.
 */
public class SubmitOtpActivity extends AppCompatActivity implements ResponseManager {
    private TextView tvOtpMessage, tvResendOtp, tvIncorrectOtp;
    private EditText etOtp;
    private String imei;
    private Button btnSubmitOtp;
    private AadhaarRequest aadhaarRequestData;
    ServiceRequest serviceManager;
    ConsentRequest sendOtpRequest;
    /**
     * REQUESTURL is built once in onCreate; otpResponse, mRequestType and gatewayID come from the
     * launching Intent and stay null when it carried no extras.
     */
    private String REQUESTURL, otpResponse, mRequestType, gatewayID;
    View progressOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk_otp);
        Bundle bundle = getIntent().getExtras();
        this.aadhaarRequestData = new AadhaarRequest();
        sendOtpRequest = new ConsentRequest();
        if (bundle != null) {
            gatewayID = bundle.getString("gateway_transaction_id");
            mRequestType = bundle.getString("key_request_type");
            otpResponse = bundle.getString("otp_response");
        }
        // initSdkView runs before REQUESTURL is assigned, which works because the click handlers
        // read the field only when tapped.
        initSdkView();
        this.REQUESTURL = getString(R.string.api_base_url) + gatewayID + "/otp";
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Read once and stored, so every submit from this screen sends the same device code.
        imei = telephonyManager.getDeviceId();
    }

    public void initSdkView() {
        etOtp = (EditText) this.findViewById(R.id.etEnterOTP);
        progressOverlay = this.findViewById(R.id.sdk_loading_activity);
        btnSubmitOtp = (Button) findViewById(R.id.btnOtpSubmit);
        tvIncorrectOtp = (TextView) this.findViewById(R.id.tvIncorrectOtp);
        tvOtpMessage = (TextView) findViewById(R.id.tvOtpMessage);
        tvResendOtp = (TextView) findViewById(R.id.tvResendOtp);
        // Shows the Description text from the OTP request, or the default sent-message that
        // requestOtp keeps when the reply had none.
        tvOtpMessage.setText(otpResponse);
        tvResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both message lines are cleared before resending, so an old prompt or error is
                // not left on screen while the new request runs.
                tvOtpMessage.setText(null);
                tvIncorrectOtp.setText(null);
                if (!InternetService.isNetworkStatusAvialable(SubmitOtpActivity.this)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.sdk_internet_connection), Toast.LENGTH_SHORT).show();
                } else {
                    LoadingUtil.animateView(progressOverlay, View.VISIBLE, 1, 200);
                    // This activity is passed as the caller. On success requestOtp starts a fresh
                    // OTP screen that forwards its result, then finishes this one. On failure it
                    // sets RESULT_FIRST_USER and finishes this screen.
                    sendOtpRequest.requestOtp(REQUESTURL, SubmitOtpActivity.this, SubmitOtpActivity.this.mRequestType, progressOverlay, gatewayID);
                }
            }
        });
        btnSubmitOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvIncorrectOtp.setText(null);
                String value = etOtp.getText().toString();
                // Rejects null, empty or too-short input: "12345" shows the error and "123456"
                // passes. Longer input is not rejected here.
                if (!StringUtils.isNotNullOrEmpty(value) || value.length() < 6) {
                    tvIncorrectOtp.setText(getString(R.string.sdk_otp_error));
                } else {
                    tvIncorrectOtp.setText(null);
                    if (!InternetService.isNetworkStatusAvialable(SubmitOtpActivity.this)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.sdk_internet_connection), Toast.LENGTH_SHORT).show();
                    } else {
                        LoadingUtil.animateView(progressOverlay, View.VISIBLE, 1, 200);
                        // The same AadhaarRequest is reused across taps, so each submit overwrites
                        // the previous OTP. Consent is fixed to "Y" and the model to "NA".
                        aadhaarRequestData.setOtp(value);
                        aadhaarRequestData.setUniqueDeviceCode(imei);
                        aadhaarRequestData.setResidentConsent("Y");
                        aadhaarRequestData.setBiometricDeviceModel("NA");
                        serviceManager = new ServiceRequest(aadhaarRequestData);
                        try {
                            // Only the OTP_EKYC service name, compared case-insensitively, selects
                            // the eKYC call. Any other type goes to authRequest, and both send to
                            // the same URL.
                            if (mRequestType.equalsIgnoreCase(EnumRequestType.OTP_EKYC.getServiceName())) {
                                serviceManager.ekycRequest(SubmitOtpActivity.this, SubmitOtpActivity.this, REQUESTURL);
                            } else {
                                serviceManager.authRequest(SubmitOtpActivity.this, SubmitOtpActivity.this, REQUESTURL);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onSuccess(String value) {
        // Called by ServiceRequest with the response JSON as text. Returns it under ActivityResult
        // with RESULT_OK, together with the request type so the caller can tell which flow
        // finished.
        LoadingUtil.animateView(progressOverlay, View.GONE, 0, 200);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("ActivityResult", value);
        resultIntent.putExtra("key_request_type", mRequestType);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onError(String value) {
        // Carries either the raw error body or the null-response message. RESULT_FIRST_USER is the
        // same code ConsentRequest uses for its failures, so callers see one failure code from
        // either path.
        LoadingUtil.animateView(progressOverlay, View.GONE, 0, 200);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("ActivityResult", value);
        resultIntent.putExtra("key_request_type", mRequestType);
        setResult(Activity.RESULT_FIRST_USER, resultIntent);
        finish();
    }
}
