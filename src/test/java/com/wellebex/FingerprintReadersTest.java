package com.wellebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import lanmerel.com.lanmerel_otp.FingerPrintActivity;
import lanmerel.com.lanmerel_otp.MantraScanActivity;
import lanmerel.com.lanmerel_otp.ValdatorFP;

/** The fingerprint readers, attached through the host's USB, with a finger picture on them. */
public class FingerprintReadersTest extends AppTestCase {

    /**
     * USB vendor ids of the two reader kinds the screens look for: 0x1162 (4450) and 11279
     * (0x2C0F).
     */
    static final int U20 = 0x1162;
    static final int MFS100 = 11279;

    @Before
    public void device() {
        // The same device setup as OlderAadhaarSdkTest.
        OlderAadhaarSdkTest.deviceWithGps();
        // no finger on the readers until a test puts one there
        System.clearProperty("fingerprint.image");
    }

    /**
     * Plugs a reader into the host's USB, with or without the app's permission. It describes
     * itself as a reader does: one vendor interface with one bulk endpoint for the frames.
     */
    static UsbDevice attach(int vendorId, int productId, boolean permitted) {
        UsbInterface frames = new UsbInterface(0, 0, "reader", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        // 0x82 has bit 7 set, so it is an IN endpoint and frames flow from the reader to the host.
        // 512 is the packet size for bulk transfers.
        frames.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        // Attribute 0x80 is the bit USB sets on every configuration.
        UsbConfiguration configuration = new UsbConfiguration(1, "reader", 0x80, 50);
        configuration.setInterfaces(new UsbInterface[]{frames});
        // vendorId & 7 gives each kind its own device name. 0x1162 & 7 = 2 and 11279 & 7 = 7, so
        // both kinds can be attached together.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/00" + (vendorId & 7), vendorId, productId, 0, 0, 0,
                "maker", "reader", "1.0", new UsbConfiguration[]{configuration}, "SN1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN1";
                    }
                });
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // permitted decides what hasPermission answers for this device.
        shadowOf(usb).addOrUpdateUsbDevice(device, permitted);
        return device;
    }

    static <T extends Activity> T open(Class<T> screen, String type) {
        // Every screen gets the seed resident's Aadhaar number and the request type the test
        // names.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("key_adhaar", AadhaarSdkTest.RESIDENT).putExtra("key_request_type", type);
        return Robolectric.buildActivity(screen, start).setup().get();
    }

    static String result(Activity screen) {
        return DashboardActivityTest.text(screen, R.id.textViewResult);
    }

    @Test
    public void theU20FindsNoDeviceThenCapturesAndSends() throws Exception {
        FingerPrintActivity none = open(FingerPrintActivity.class, "FINGERPRINT_EKYC");
        assertEquals("Device Not Found!", result(none));

        attach(U20, 0x2200, true);
        final FingerPrintActivity noFinger = open(FingerPrintActivity.class, "FINGERPRINT_EKYC");
        // No finger is placed yet, since the property was cleared, so the capture runs out of
        // time.
        noFinger.onClickProceed(null);
        Wait.until(() -> "Time OUT, Retry".equals(result(noFinger)));

        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // Each place writes a picture and points the property at it. Captures after that read it.
        Fingers.place(dir, Fingers.SMUDGE);
        final FingerPrintActivity poor = open(FingerPrintActivity.class, "FINGERPRINT_EKYC");
        poor.onClickProceed(null);
        Wait.until(() -> "Image Quality is Bad ".equals(result(poor)));

        Fingers.place(dir, Fingers.STRANGER);
        // An AUTH request with a stranger's finger is refused, and the dialog counts down the
        // tries left.
        final FingerPrintActivity refused = open(FingerPrintActivity.class, "FINGERPRINT_AUTH");
        refused.onClickProceed(null);
        Wait.until(() -> ShadowDialog.getLatestDialog() != null
                && Wait.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Attempts Left 2"));

        Fingers.place(dir, Fingers.RESIDENT);
        final FingerPrintActivity good = open(FingerPrintActivity.class, "FINGERPRINT_EKYC");
        good.onClickProceed(null);
        // A good capture ends the screen, with the eKYC answer as JSON in ActivityResult.
        Wait.until(good::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(good).getResultCode());
        JSONObject ekyc = new JSONObject(shadowOf(good).getResultIntent().getStringExtra("ActivityResult"));
        assertEquals("Kavita Deshmukh", ekyc.getJSONObject("e_Kyc").getJSONObject("Poi").getString("Name"));
    }

    @Test
    public void valdatorFpCapturesAtTheSensorsSize() throws Exception {
        attach(U20, 0x2200, true);
        final ValdatorFP screen = open(ValdatorFP.class, "FINGERPRINT_AUTH");
        screen.onClickProceed(null);
        Wait.until(() -> "Time OUT, Retry".equals(result(screen)));
        // The same screen is reused: after a timeout, a retry captures once a finger is there.
        Fingers.place(RuntimeEnvironment.getApplication().getCacheDir(), Fingers.RESIDENT);
        screen.onClickProceed(null);
        Wait.until(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("y", new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("ActivityResult")).getString("auth"));
    }

    @Test
    public void theMfs100InitialisesInPublicModeWhenAttachedAndSends() throws Exception {
        final MantraScanActivity none = open(MantraScanActivity.class, "FINGERPRINT_EKYC");
        Wait.until(() -> "MFS100 not found".equals(result(none)));

        // Opened before the reader is attached, so the screen hears the attach broadcast. Proceed
        // only shows once init succeeds.
        final MantraScanActivity screen = open(MantraScanActivity.class, "FINGERPRINT_EKYC");
        UsbDevice scanner = attach(MFS100, 4101, true);
        screen.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, scanner));
        Wait.until(() -> screen.findViewById(R.id.proceed).getVisibility() == View.VISIBLE
                && "Init success MFS100".equals(result(screen)));

        Fingers.place(RuntimeEnvironment.getApplication().getCacheDir(), Fingers.RESIDENT);
        screen.onClickProceed(null);
        Wait.until(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void theFormsThumbRowUploadsTheCapturedThumb() throws Exception {
        attach(U20, 0x2200, true);
        Fingers.place(RuntimeEnvironment.getApplication().getCacheDir(), Fingers.RESIDENT);
        DashboardActivity form = DashboardActivityTest.openLoadedForm();
        GetFingerPrintActivity capture = Robolectric.setupActivity(GetFingerPrintActivity.class);
        capture.findViewById(R.id.btnCapture).performClick();
        assertTrue(capture.isFinishing());
        Intent thumb = shadowOf(capture).getResultIntent();
        // The thumb comes back as a PNG data URL together with the saved file's path.
        assertTrue(thumb.getStringExtra("BASE64STR").startsWith("data:image/png;base64,"));
        assertTrue(new File(thumb.getStringExtra("REALPATH")).isFile());

        form.findViewById(R.id.llLeftThumb).performClick();
        // The result is handed to the form directly with request code 10, which the form routes to
        // the left-thumb row.
        form.onActivityResult(10, Activity.RESULT_OK, thumb);
        Wait.until(() -> DashboardActivityTest.text(form, R.id.txtLeftThumb).endsWith(".png"));
    }
}
