/*
 * Captures a fingerprint through a device capture service and sends the result to the
 * transaction's "/fingerprint" endpoint. Pressing the scan button checks the network, builds PID
 * options from the sdk_env string and the request type, and starts the capture intent.
 * onActivityResult parses the returned PID XML into an AadhaarReqData, checks its error code and
 * quality score, plays a tick or cross animation, and on a good score sends an auth or eKYC
 * request through ServiceRequest. This activity is the ResponseManager for that request, so
 * onSuccess and onError end the flow by returning the response to ConsentActivity with RESULT_OK
 * or RESULT_ERROR.
 */
package in.lanmerel.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import in.lanmerel.sdk.R;
import in.lanmerel.sdk.models.AadhaarReqData;
import in.lanmerel.sdk.models.AadhaarRequest;
import in.lanmerel.sdk.models.PidOptions;
import in.lanmerel.sdk.models.ResponseManager;
import in.lanmerel.sdk.models.ServiceRequest;
import in.lanmerel.sdk.service.InternetService;
import in.lanmerel.sdk.utils.ConstantsUtil;
import in.lanmerel.sdk.utils.EnumRequestType;
import in.lanmerel.sdk.utils.LoadingUtil;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class FpScanActivity extends AppCompatActivity implements ResponseManager {

    private ImageView ivFp;
    /**
     * The four animated drawables are loaded once in initSdkView; tick and cross are started after
     * a delay in onActivityResult.
     */
    private AnimatedVectorDrawable showFingerprint;
    private AnimatedVectorDrawable scanFingerprint;
    private AnimatedVectorDrawable fingerprintToTick;
    private AnimatedVectorDrawable fingerprintToCross;
    private TextView lblMessage;
    FrameLayout progressOverlay;
    /**
     * Set at the end of onCreate and read only in onActivityResult, after a capture the user
     * started with the scan button.
     */
    private String REQUESTURL;
    /**
     * Starts empty and is replaced by the request built from the capture data in onActivityResult.
     */
    private AadhaarRequest aadhaarRequest;
    private ServiceRequest serviceManager;
    /**
     * Used as context for the network check and request building, and cast to ResponseManager so
     * ServiceRequest calls back into this activity.
     */
    Activity activity;
    private String mGatewayId;
    private String mRequestType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk_fp);
        activity = this;
        aadhaarRequest = new AadhaarRequest();
        Bundle extras = getIntent().getExtras();
        // No checks here; ConsentActivity puts both extras before starting this screen.
        if (extras != null) {
            mGatewayId = extras.getString("gateway_transaction_id");
            mRequestType = extras.getString("key_request_type");
        }
        initSdkView();
        REQUESTURL = getString(R.string.api_base_url) +mGatewayId+ "/fingerprint";
    }

    public void initSdkView() {
        lblMessage = (TextView) findViewById(R.id.tvFpMsg);
        progressOverlay = (FrameLayout) findViewById(R.id.sdk_loading_layout);
        ivFp = (ImageView) findViewById(R.id.ivFpGray);
        showFingerprint = (AnimatedVectorDrawable) getDrawable(R.drawable.show_fingerprint);
        scanFingerprint = (AnimatedVectorDrawable) getDrawable(R.drawable.scan_fingerprint);
        fingerprintToTick = (AnimatedVectorDrawable) getDrawable(R.drawable.fingerprint_to_tick);
        fingerprintToCross = (AnimatedVectorDrawable) getDrawable(R.drawable.fingerprint_to_cross);
        Button btnFPscan = (Button) findViewById(R.id.btnFpscan);
        btnFPscan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only swaps in the drawable; this animation is not started here.
                ivFp.setImageDrawable(showFingerprint);

                // Offline, the tap shows a toast and no capture is launched.
                if (!InternetService.isNetworkStatusAvialable(activity)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.sdk_internet_connection), Toast.LENGTH_SHORT).show();
                } else
                    performBiometricScan();
            }
        });

    }

    public void performBiometricScan() {
        try {
            PidOptions pidoptions = new PidOptions();
            // A null result means no capture intent is sent and the screen stays as it was.
            String pidOptions = pidoptions.getPidOptions(getString(R.string.sdk_env), mRequestType);
            if (pidOptions != null) {
                Intent intent = new Intent();
                // An implicit intent; if no installed app handles this action,
                // startActivityForResult throws ActivityNotFoundException, which the catch below
                // only logs.
                intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                intent.putExtra("PID_OPTIONS", pidOptions);
                startActivityForResult(intent, ConstantsUtil.RD_BIOMETRIC_CAPTURE);
            }
        } catch (Exception e) {
            Log.e("Error", e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs only for a completed capture: cancelled captures or missing data leave the message
        // and image unchanged, and the user can press scan again.
        if (requestCode == ConstantsUtil.RD_BIOMETRIC_CAPTURE && data != null && resultCode == RESULT_OK) {
            try {
                String respData = data.getStringExtra("PID_DATA");
                if (respData != null) {
                    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    // PID data comes from another app; never load external entities
                    builder.setEntityResolver(new EntityResolver() {
                        @Override
                        public InputSource resolveEntity(String publicId, String systemId) {
                            return new InputSource(new StringReader(""));
                        }
                    });
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(respData));
                    Document document = builder.parse(is);
                    // normalize merges adjacent text nodes so AadhaarReqData reads whole attribute
                    // and text values.
                    document.getDocumentElement().normalize();
                    AadhaarReqData aadhaarReqData = new AadhaarReqData(aadhaarRequest, document);
                    String errCode = aadhaarReqData.errCode();
                    String errInfo = aadhaarReqData.errInfo();
                    Log.i("sdk errcode", errCode);
                    // Any code other than 0 takes the error branch and shows errInfo; a code that
                    // is not a number throws NumberFormatException and ends in the outer catch,
                    // where it is only logged.
                    if (Integer.parseInt(errCode) == 0) {
                        int qscore = Integer.parseInt(aadhaarReqData.qScore());
                        // Scores of 65 or more are accepted, for example 70 sends the request and
                        // 64 shows the low-quality message.
                        if (qscore >= 65) {
                            final int time = 500;
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    ivFp.setImageDrawable(fingerprintToTick);
                                    fingerprintToTick.start();
                                }
                            }, time);
                            // Fires at 1000 ms, 500 ms after the tick animation starts, so the
                            // loading overlay covers the screen only after the tick has begun.
                            final int bothTaskExecutedTime = 500 + 500;
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    LoadingUtil.animateView(progressOverlay, View.VISIBLE, 0.80f, 200);
                                    Toast.makeText(getApplicationContext(), "both Task done", Toast.LENGTH_SHORT).show();
                                }
                            }, bothTaskExecutedTime);
                            // The text is set right away, before either delayed runnable runs, and
                            // the request below is sent without waiting for them.
                            lblMessage.setText("Captured FingerPrint Quality(" + aadhaarReqData.qScore() + ") is Good");
                            aadhaarRequest = aadhaarReqData.getAadhaarReqData(activity);
                            serviceManager = new ServiceRequest(aadhaarRequest);
                            try {
                                // FINGER_AUTH uses the auth call; any other type, which from
                                // ConsentActivity means FINGER_EKYC, uses the eKYC call, and both
                                // report back through onSuccess or onError.
                                if (mRequestType.equalsIgnoreCase(EnumRequestType.FINGER_AUTH.getServiceName())) {
                                    serviceManager.authRequest(activity, (ResponseManager) activity, REQUESTURL);
                                } else {
                                    serviceManager.ekycRequest(activity, (ResponseManager) activity, REQUESTURL);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "3" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // A low score plays the cross after 500 ms and sends nothing, so
                            // another scan can be tried.
                            final int time = 500;
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    ivFp.setImageDrawable(fingerprintToCross);
                                    fingerprintToCross.start();
                                }
                            }, time);
                            lblMessage.setText("Captured FingerPrint Quality(" + aadhaarReqData.qScore() + ") is low");
                        }
                    } else {
                        final int time = 500;
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                ivFp.setImageDrawable(fingerprintToCross);
                                fingerprintToCross.start();
                            }
                        }, time);
                        lblMessage.setText("Error: " + errInfo);
                    }
                } else {
                    // The capture returned without a PID_DATA extra.
                    lblMessage.setText("Unable to capture FingerPrint Data");
                }
            } catch (Exception e) {
                Log.e("Error", "Error while deserialize pid data", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the overlay and returns the server response with RESULT_OK, which ConsentActivity
     * passes on through its REQUEST_FOR_BIOMETRIC branch.
     */
    @Override
    public void onSuccess(String response) {
        LoadingUtil.animateView(progressOverlay, View.GONE, 0, 200);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("ActivityResult", response);
        resultIntent.putExtra("key_request_type", mRequestType);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Same as onSuccess but with RESULT_ERROR, so ConsentActivity finishes with RESULT_ERROR too.
     */
    @Override
    public void onError(String response) {
        LoadingUtil.animateView(progressOverlay, View.GONE, 0, 200);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("ActivityResult", response);
        resultIntent.putExtra("key_request_type", mRequestType);
        setResult(ConstantsUtil.RESULT_ERROR, resultIntent);
        finish();
    }
}
