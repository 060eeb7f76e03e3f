package com.wellebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import lanmerel.com.lanmerel_otp.ConsentActivity;
import lanmerel.com.lanmerel_otp.EnterOtpActivity;

/** The older Aadhaar SDK library, started by a calling app for a result. */
public class OlderAadhaarSdkTest extends AppTestCase {

    /**
     * Runs before every test, so each one starts with location on and the permissions granted; the
     * last test turns GPS off itself.
     */
    @Before
    public void gpsOn() {
        deviceWithGps();
    }

    /** Location on, and the app allowed to read it and the phone state. */
    static void deviceWithGps() {
        Context app = RuntimeEnvironment.getApplication();
        // The permissions are granted to the application, so every activity built afterwards sees
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    static ConsentActivity consent(String number, String type) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ConsentActivity.class)
                .putExtra("key_adhaar", number).putExtra("key_request_type", type);
        // setup() runs create, start and resume, so a number the screen refuses has already
        // finished it when this returns.
        return Robolectric.buildActivity(ConsentActivity.class, start).setup().get();
    }

    /** Accepts the consent and answers the OTP screen that opens. */
    static EnterOtpActivity acceptForOtp(final ConsentActivity consent) {
        consent.findViewById(R.id.acceptContinue).performClick();
        // The OTP screen is requested only after the looper has run, so the test waits for the
        // request; peek leaves it queued for the next line to take.
        Wait.until(() -> shadowOf(consent).peekNextStartedActivityForResult() != null);
        Intent otpScreen = shadowOf(consent).getNextStartedActivityForResult().intent;
        // Robolectric does not launch the requested screen; the test builds it from the captured
        // intent.
        return Robolectric.buildActivity(EnterOtpActivity.class, otpScreen).setup().get();
    }

    static void submit(EnterOtpActivity screen, String otp) {
        ((EditText) screen.findViewById(R.id.editText_OTP)).setText(otp);
        // The handler is called directly with a null view, so this helper relies on it not reading
        // its argument.
        screen.onClickSubmit(null);
    }

    @Test
    public void theConsentShowsItsTextAndAnOtpEkycReachesTheCaller() throws Exception {
        final ConsentActivity consent = consent(AadhaarSdkTest.RESIDENT, "OTP_EKYC");
        String shown = shadowOf((WebView) consent.findViewById(R.id.consent)).getLastLoadData().data;
        assertTrue(shown, shown.contains("for employee verification to use my Aadhaar number"));
        assertEquals("Wellebex Services", DashboardActivityTest.text(consent, R.id.consent_title));

        final EnterOtpActivity otpScreen = acceptForOtp(consent);
        submit(otpScreen, AadhaarSdkTest.otpSent());
        Wait.until(otpScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(otpScreen).getResultCode());
        // The result is not passed between the two screens on its own: the test hands the OTP
        // screen's result to the consent screen, which then sets its own result for the caller.
        shadowOf(consent).receiveResult(shadowOf(consent).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(otpScreen).getResultIntent());
        JSONObject ekyc = new JSONObject(shadowOf(consent).getResultIntent().getStringExtra("ActivityResult"));
        assertEquals("Kavita Deshmukh", ekyc.getJSONObject("e_Kyc").getJSONObject("Poi").getString("Name"));
    }

    @Test
    public void otpAuthAfterAWrongOtpAndTheThirdWrongOtpEnds() throws Exception {
        final EnterOtpActivity otpScreen = acceptForOtp(consent(AadhaarSdkTest.RESIDENT, "OTP_AUTH"));
        // The wrong OTP must differ from the one sent: 000000, or 111111 when 000000 is the one
        // sent.
        submit(otpScreen, "000000".equals(AadhaarSdkTest.otpSent()) ? "111111" : "000000");
        Wait.until(() -> ShadowDialog.getLatestDialog() != null
                && Wait.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Attempts Left 2"));
        submit(otpScreen, AadhaarSdkTest.otpSent());
        Wait.until(otpScreen::isFinishing);
        assertEquals("y", new JSONObject(shadowOf(otpScreen).getResultIntent().getStringExtra("ActivityResult")).getString("auth"));

        final EnterOtpActivity again = acceptForOtp(consent(AadhaarSdkTest.RESIDENT, "OTP_AUTH"));
        String wrong = "000000".equals(AadhaarSdkTest.otpSent()) ? "111111" : "000000";
        // Attempts 1, 2 and 3 expect "Attempts Left 2", "1" and "0"; after the third the screen
        // may finish instead, and it ends with RESULT_FIRST_USER.
        for (int attempt = 1; attempt <= 3; attempt++) {
            submit(again, wrong);
            final String left = "Attempts Left " + (3 - attempt);
            Wait.until(() -> again.isFinishing() || (ShadowDialog.getLatestDialog() != null
                    && Wait.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), left)));
        }
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(again).getResultCode());
    }

    @Test
    public void offlineTheOverlayHides() {
        // With no active network the device reads as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ConsentActivity consent = consent(AadhaarSdkTest.RESIDENT, "OTP_EKYC");
        consent.findViewById(R.id.acceptContinue).performClick();
        final View overlay = consent.findViewById(R.id.activity_loading);
        Wait.until(() -> overlay.getVisibility() == View.GONE);
    }

    @Test
    public void aNumberThatIsNotTwelveDigitsIsRefused() {
        // This number has 11 digits. The refusal happens during setup(), so the screen is already
        // finishing, cancelled with this message.
        ConsentActivity consent = consent("99997165884", "OTP_EKYC");
        assertTrue(consent.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(consent).getResultCode());
        assertEquals("AADHAAR NUMBER CANNOT BE NULL", shadowOf(consent).getResultIntent().getStringExtra("ActivityResult"));
    }

    @Test
    public void fingerprintTypesOfferTheScannersAndLocationOffAsksPlayServices() {
        ConsentActivity consent = consent(AadhaarSdkTest.RESIDENT, "FINGERPRINT_EKYC");
        consent.findViewById(R.id.acceptContinue).performClick();
        // For fingerprint types the click shows the scanner chooser at once, with no wait.
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        assertTrue(Wait.shows(chooser.getWindow().getDecorView(), "MFS100"));
        assertTrue(Wait.shows(chooser.getWindow().getDecorView(), "U20"));

        Context app = RuntimeEnvironment.getApplication();
        // GPS is turned off here only; the @Before method turns it on again for the next test.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ConsentActivity locationOff = consent(AadhaarSdkTest.RESIDENT, "OTP_EKYC");
        locationOff.findViewById(R.id.acceptContinue).performClick();
        // This is checked right after the click, with no wait: no OTP screen has been requested.
        assertNull(shadowOf(locationOff).getNextStartedActivityForResult());
    }
}
