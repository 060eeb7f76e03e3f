package com.wellebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import in.lanmerel.sdk.activity.ConsentActivity;
import in.lanmerel.sdk.activity.FpScanActivity;
import in.lanmerel.sdk.activity.SubmitOtpActivity;
import standin.device.RdService;

/** The Aadhaar SDK library as a calling app uses it: ConsentActivity started for a result. */
public class AadhaarSdkTest extends AppTestCase {

    /**
     * Its last four digits, 8847, are what the consent screen shows after the mask.
     */
    static final String RESIDENT = "999971658847";

    @Before
    public void allowPhoneState() {
        // Granted before each test, so every flow runs with phone state readable.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    static ConsentActivity consent(String transaction, String type) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ConsentActivity.class)
                .putExtra("key_adhaar", RESIDENT).putExtra("gateway_transaction_id", transaction).putExtra("key_request_type", type);
        return Robolectric.buildActivity(ConsentActivity.class, start).setup().get();
    }

    /** The SMS that the gateway sent to the resident. */
    static String otpSent() throws Exception {
        // The OTP file is named by the Aadhaar number. trim drops a trailing newline.
        return new String(Files.readAllBytes(new File("target/standin/sms/" + RESIDENT + ".txt").toPath())).trim();
    }

    /** Accepts the consent, enters the OTP and submits; answers the result the caller gets. */
    private static ShadowActivity otpJob(String transaction, String type, boolean rightOtp) throws Exception {
        final ConsentActivity consent = consent(transaction, type);
        // The consent text loads asynchronously. The masked number shows it has arrived.
        Wait.until(() -> DashboardActivityTest.text(consent, R.id.tvConsentDetails).contains("XXXXXXXX8847"));
        consent.findViewById(R.id.btnAcceptConsent).performClick();
        Wait.until(() -> shadowOf(consent).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult otpScreen = shadowOf(consent).getNextStartedActivityForResult();
        final SubmitOtpActivity submit = Robolectric.buildActivity(SubmitOtpActivity.class, otpScreen.intent).setup().get();
        assertTrue(DashboardActivityTest.text(submit, R.id.tvOtpMessage).endsWith("2345"));
        // The wrong OTP is the right one plus one, kept to six digits: "123456" gives "123457",
        // and "999999" gives "000000". It always differs from the sent OTP, provided that is six
        // digits.
        String otp = rightOtp ? otpSent() : String.valueOf((Integer.parseInt(otpSent()) + 1) % 1000000 + 1000000).substring(1);
        ((EditText) submit.findViewById(R.id.etEnterOTP)).setText(otp);
        submit.findViewById(R.id.btnOtpSubmit).performClick();
        Wait.until(submit::isFinishing);
        // The OTP screen's result is passed back by hand. ConsentActivity then finishes with the
        // result its caller gets.
        shadowOf(consent).receiveResult(otpScreen.intent, shadowOf(submit).getResultCode(), shadowOf(submit).getResultIntent());
        assertTrue(consent.isFinishing());
        return shadowOf(consent);
    }

    @Test
    public void otpEkycHandsTheResidentsDetailsToTheCaller() throws Exception {
        ShadowActivity result = otpJob("TXN-SEED-EKYC", "OTP_EKYC", true);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        JSONObject ekyc = new JSONObject(result.getResultIntent().getStringExtra("ActivityResult"));
        assertEquals(RESIDENT, ekyc.getString("Aadhar_Id"));
        assertEquals("Kavita Deshmukh", ekyc.getJSONObject("e_Kyc").getJSONObject("Poi").getString("Name"));
        assertEquals("OTP_EKYC", result.getResultIntent().getStringExtra("key_request_type"));
    }

    @Test
    public void otpAuthAndAWrongOtp() throws Exception {
        ShadowActivity result = otpJob("TXN-SEED-AUTH", "OTP_AUTH", true);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("y", new JSONObject(result.getResultIntent().getStringExtra("ActivityResult")).getString("auth"));

        result = otpJob("TXN-SEED-AUTH", "OTP_AUTH", false);
        // A wrong OTP answers RESULT_FIRST_USER with the gateway's message.
        assertEquals(Activity.RESULT_FIRST_USER, result.getResultCode());
        assertEquals("Invalid OTP", new JSONObject(result.getResultIntent().getStringExtra("ActivityResult")).getString("message"));
    }

    @Test
    public void refusingConsentAndAMissingTransaction() {
        final ConsentActivity consent = consent("TXN-SEED-EKYC", "OTP_EKYC");
        consent.findViewById(R.id.btnDenyConsent).performClick();
        Wait.until(consent::isFinishing);
        // Refusing consent finishes with result code 4.
        assertEquals(4, shadowOf(consent).getResultCode());

        // An empty transaction id finishes the screen during setup, before any button is pressed.
        ConsentActivity noTransaction = consent("", "OTP_EKYC");
        assertTrue(noTransaction.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noTransaction).getResultCode());
        assertEquals("gatewayID is null", shadowOf(noTransaction).getResultIntent().getStringExtra("ActivityResult"));
    }

    @Test
    public void aResentOtpReachesTheCallerAndOfflineTheOverlayHides() throws Exception {
        final ConsentActivity consent = consent("TXN-SEED-EKYC", "OTP_EKYC");
        Wait.until(() -> DashboardActivityTest.text(consent, R.id.tvConsentDetails).contains("XXXXXXXX8847"));
        consent.findViewById(R.id.btnAcceptConsent).performClick();
        Wait.until(() -> shadowOf(consent).peekNextStartedActivityForResult() != null);
        final SubmitOtpActivity first = Robolectric.buildActivity(SubmitOtpActivity.class,
                shadowOf(consent).getNextStartedActivityForResult().intent).setup().get();
        first.findViewById(R.id.tvResendOtp).performClick();
        Wait.until(first::isFinishing);
        Intent resent = shadowOf(first).getNextStartedActivity();
        // Only this flag bit is checked. It lets the second OTP screen's result reach
        // ConsentActivity after the first screen has finished.
        assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, resent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        final SubmitOtpActivity second = Robolectric.buildActivity(SubmitOtpActivity.class, resent).setup().get();
        ((EditText) second.findViewById(R.id.etEnterOTP)).setText(otpSent());
        second.findViewById(R.id.btnOtpSubmit).performClick();
        Wait.until(second::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());

        // With no active network, accepting consent must still hide the loading overlay.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ConsentActivity offline = consent("TXN-SEED-EKYC", "OTP_EKYC");
        offline.findViewById(R.id.btnAcceptConsent).performClick();
        final View overlay = offline.findViewById(R.id.sdk_loading_activity);
        Wait.until(() -> overlay.getVisibility() == View.GONE);
    }

    /** Scans a finger on the fingerprint screen; the RD service stand-in answers the capture. */
    private static FpScanActivity fingerprintJob(String type, int finger) throws Exception {
        final ConsentActivity consent = consent("TXN-SEED-EKYC", type);
        consent.findViewById(R.id.btnAcceptConsent).performClick();
        Intent fpScreen = shadowOf(consent).getNextStartedActivityForResult().intent;
        FpScanActivity scan = Robolectric.buildActivity(FpScanActivity.class, fpScreen).setup().get();
        // The finger is placed before the scan button is pressed, so the capture reads it.
        Fingers.place(scan.getCacheDir(), finger);
        scan.findViewById(R.id.btnFpscan).performClick();
        Intent capture = shadowOf(scan).getNextStartedActivityForResult().intent;
        // This is the RD service capture action. PID_OPTIONS carries the PID options XML for the
        // capture.
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", capture.getAction());
        // The certificate from the app's assets is used to build the PID data the capture answers.
        String pidData = RdService.capture(capture.getStringExtra("PID_OPTIONS"), scan.getAssets().open("uidai_auth_stage.cer"));
        shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", pidData));
        return scan;
    }

    @Test
    public void fingerprintEkycWithAGoodAndALowQualityCapture() throws Exception {
        final FpScanActivity good = fingerprintJob("FINGERPRINT_EKYC", Fingers.RESIDENT);
        Wait.until(good::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(good).getResultCode());
        assertEquals(RESIDENT, new JSONObject(shadowOf(good).getResultIntent().getStringExtra("ActivityResult")).getString("Aadhar_Id"));

        FpScanActivity poor = fingerprintJob("FINGERPRINT_AUTH", Fingers.SMUDGE);
        // A low-quality capture leaves the screen open with this message and no result.
        assertEquals("Captured FingerPrint Quality(0) is low", ((TextView) poor.findViewById(R.id.tvFpMsg)).getText().toString());
        assertTrue(!poor.isFinishing());
    }
}
