/*
 * Collects a six-digit OTP, builds an Aadhaar request from it with the configured certificate, and
 * sends it as either eKYC or auth. The outcome is returned to the activity that started this
 * screen. onCreate fills the request with the number and fixed fields from resources.
 * transaction_type checks the OTP, sets the request type and hands the request to a
 * RequestManager, with this activity as the callback. onSuccess returns RESULT_OK with the result
 * text. onError allows three tries in all for an invalid-OTP response, and otherwise returns
 * RESULT_FIRST_USER with the error text.
 */
package lanmerel.com.lanmerel_otp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import lanmerel.com.lanmerel_otp.Utilities.CommonUtils;
import lanmerel.com.lanmerel_otp.Utilities.EnumRequestType;
import lanmerel.com.lanmerel_otp.aadhaar.AadhaarRequest;
import lanmerel.com.lanmerel_otp.aadhaar.RequestGenerator;
import lanmerel.com.lanmerel_otp.aadhaar.RequestManager;
import lanmerel.com.lanmerel_otp.service.Loading;

public class EnterOtpActivity extends AppCompatActivity implements RequestManager.CallBackResponseOnSuccess {

    EditText otp;
    String uidaiCertificate;
    AadhaarRequest aadharRequestData;
    private RequestManager requestManager;
    private View progressOverlay;
    private String otp_string, aadharnum_string;
    private String mRequestType;
    private String aadhaarrequesttype;
    private String rapiKey;
    private String REQUESTURL;
    TextView tvIncorrectOtp;

    /**
     * Compared with the resultCode field of an error's JSON. Only this value counts as a wrong
     * OTP.
     */
    private String OTP_ERROR_CODE="400";
    private String mobileEmailConsent;

    /**
     * This is the wrong-OTP budget. Starting from 3, the first two wrong answers show a dialog and
     * the third ends the screen.
     */
    private int attemptsLeft=3;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_otp);

        otp = (EditText) findViewById(R.id.editText_OTP);
        tvIncorrectOtp=(TextView) findViewById(R.id.tvIncorrectOtp);

        otp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit hides the incorrect-OTP label that a failed length check showed.
            tvIncorrectOtp.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        progressOverlay = findViewById(R.id.activity_loading);
        aadharRequestData = new AadhaarRequest();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            aadharnum_string = extras.getString("key_adhaar");
            mRequestType = extras.getString("key_request_type");
        }

        // The fixed fields are set once here. Each submit adds the consent flags and the request
        // type to this same request object.
        aadharRequestData.setAdhaarNumber(aadharnum_string);
        aadharRequestData.setBiometricDeviceModel("NA");
        aadharRequestData.setEnv(getString(R.string.env));

        rapiKey = getString(R.string.api_key);
        // eKYC and auth both post to the same aadhaar/new endpoint. The only difference is the
        // request type set on aadharRequestData.
        REQUESTURL = getString(R.string.api_base_url) + "aadhaar/new";
        uidaiCertificate = getString(R.string.uidai_certificate);
        mobileEmailConsent = getString(R.string.mobile_email_required);
    }

    /****
     *
     * Submitting the entered otp for ekyc/auth
     ***/

    public void transaction_type() {

        // When offline, only a toast is shown; no overlay appears and nothing is sent.
        if (!CommonUtils.isNetworkStatusAvialable(this)) {
            Toast.makeText(getApplicationContext(), getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
        } else {
            otp_string = otp.getText().toString();
            int otpLength = otp.getText().length();

            // Length is counted on the raw text, so this check passes any six characters. "12345"
            // or "1234567" shows the label instead.
            if (otp_string.equalsIgnoreCase(null) || otp_string.isEmpty() || otpLength != 6) {
                tvIncorrectOtp.setVisibility(View.VISIBLE);
            } else {

                Loading.animateView(progressOverlay, View.VISIBLE, 1.0F, 200);

                aadharRequestData.setMobileEmailConsent(getString(R.string.mobile_email_required));
                aadharRequestData.setResidentConsent("Y");

                // Service names are matched ignoring case. If neither OTP type matches,
                // aadhaarrequesttype keeps its earlier value (null on the first submit) and no
                // request type is set.
                if (mRequestType.equalsIgnoreCase(EnumRequestType.OTP_EKYC.getAgency_service_name())) {
                    aadhaarrequesttype = EnumRequestType.OTP_EKYC.toString();
                    aadharRequestData.setRequestType(EnumRequestType.OTP_EKYC.toString());
                } else if (mRequestType.equalsIgnoreCase(EnumRequestType.OTP_AUTH.getAgency_service_name())) {
                    aadhaarrequesttype = EnumRequestType.OTP_AUTH.toString();
                    aadharRequestData.setRequestType(EnumRequestType.OTP_AUTH.toString());
                }

                RequestGenerator requestGenerator = new RequestGenerator(aadharRequestData);
                // A failure while building the request ends the screen as an error; nothing is sent.
                try {
                    requestGenerator.buildRequest(otp_string, this, aadhaarrequesttype, uidaiCertificate);
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(e.toString());
                    return;
                }

                // A new RequestManager is made for each submit.
                requestManager = new RequestManager();

                // This compares against the enum string form chosen above. Any other value,
                // including null, is sent with authRequest.
                if (EnumRequestType.OTP_EKYC.toString().equals(aadhaarrequesttype)) {
                    requestManager.ekycRequest(EnterOtpActivity.this, aadharRequestData, this,REQUESTURL);


                } else {
                    requestManager.authRequest(EnterOtpActivity.this, aadharRequestData, this,REQUESTURL);
                }
            }
        }
    }

    /****
     *
     * Success and Error call back to activity after making api call(for ekyc/auth)
     ***/

    public void onSuccess(String result) {

        Loading.animateView(progressOverlay, View.GONE, 0.0F, 200);
        Intent returnIntent = new Intent();
        // The result text is passed on unchanged under ActivityResult. ConsentActivity then
        // forwards it with RESULT_OK.
        returnIntent.putExtra("ActivityResult", result);
        returnIntent.putExtra("key_request_type", mRequestType);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    public void onError(String error) {

        Loading.animateView(progressOverlay, View.GONE, 0.0F, 200);

        // trimMessage gives null for text that is not JSON or has no resultCode, such as the
        // exception string from a failed build, so that text takes the generic error branch.
        if(OTP_ERROR_CODE.equalsIgnoreCase(trimMessage(error,"resultCode")))
        {
            // Trace from 3: the first wrong OTP leaves 2 and shows "Attempts Left 2", the second
            // leaves 1, and the third finds 1, which is not above 1, so the screen finishes.
            if(attemptsLeft>1)
            {
                attemptsLeft= attemptsLeft-1;
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Invalid OTP")
                        .setMessage("Attempts Left " + attemptsLeft)

                        .setPositiveButton("ok", null)
                        .show();
            }
            else {

                Intent returnIntent = new Intent();
                returnIntent.putExtra("ActivityResult", error);
                returnIntent.putExtra("key_request_type", mRequestType);
                setResult(Activity.RESULT_FIRST_USER, returnIntent);
                finish();
            }

        }else{

            Intent returnIntent = new Intent();
            returnIntent.putExtra("ActivityResult", error);
            returnIntent.putExtra("key_request_type", mRequestType);
            setResult(Activity.RESULT_FIRST_USER, returnIntent);
            finish();
        }
    }

    /**
     * submits the entered otp.
     */
    public void onClickSubmit(View view) {
        transaction_type();
    }

    /**
     * Reads one key from JSON object text as a string, so {"resultCode":400} gives "400".
     * getString throws JSONException when the text is not a JSON object or the key is missing, and
     * both cases return null.
     */
    public String trimMessage(String json ,String key){
        String trimmedString = null;

        try{
            JSONObject obj = new JSONObject(json);
            trimmedString = obj.getString(key) != null? obj.getString(key) : null ;
        } catch(JSONException e){
            e.printStackTrace();
            return null;
        }

        return trimmedString;
    }
}
