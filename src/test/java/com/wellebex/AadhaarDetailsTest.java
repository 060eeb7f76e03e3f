package com.wellebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wellebex.helper.UserData;
import com.wellebex.qrscanner.BarcodeCaptureActivity;
import com.wellebex.qrscanner.MainActivity;
import com.wellebex.session.SessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class AadhaarDetailsTest extends AppTestCase {

    /**
     * %s takes the uid. Tests compare against the same String.format(QR, uid) they scanned.
     */
    static final String QR = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PrintLetterBarcodeData uid=\"%s\" name=\"Meena Shinde\""
            + " gender=\"F\" yob=\"1990\" co=\"D/O: Ramesh Shinde\" house=\"12\" street=\"Laxmi Road\" lm=\"Near Temple\""
            + " loc=\"Sadashiv Peth\" vtc=\"Pune\" po=\"Pune City\" dist=\"Pune\" subdist=\"Haveli\" state=\"Maharashtra\""
            + " pc=\"411030\" dob=\"14/05/1990\"/>";

    @Before
    public void signIn() {
        // Each test starts signed in with an empty employee in UserData, so a lookup from one test
        // cannot carry into the next.
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setUserDetails("7", "hr.admin", "Payroll@123");
        session.setCompanyDetails("1", "Wellebex Facility Services", "wellebex_fs");
        UserData.setEmpCode("");
        UserData.setEmpId("");
        UserData.setEmpName("");
    }

    private static GetAadharDeailsActivity verify(String code) {
        GetAadharDeailsActivity activity = Robolectric.setupActivity(GetAadharDeailsActivity.class);
        // The existing-employee choice is made before the code is entered and looked up.
        activity.findViewById(R.id.radio_existing).performClick();
        ((EditText) activity.findViewById(R.id.etEmpCode)).setText(code);
        // Called directly with no view, as the button would call it.
        activity.getAadharName(null);
        return activity;
    }

    @Test
    public void anEmployeeCodeIsVerifiedOrRefused() {
        final GetAadharDeailsActivity activity = verify("WB0401");
        // The lookup answers asynchronously. The name appearing on screen shows it has arrived.
        Wait.until(() -> "Ramesh Patil".equals(((TextView) activity.findViewById(R.id.txtEmpName)).getText().toString()));
        assertEquals("401", UserData.getEmpId());
        activity.otpScan(null);
        // The message is matched word for word as the dialog shows it.
        assertTrue(Wait.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "UIDAI has temporarily barred eKYC services. You can scan Aadhaar card until eKYC services reesume"));
        activity.scanQr(null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A code with a space is not found, and UserData keeps the empty name set in signIn.
        verify("WB 9999");
        Wait.until(() -> "Employee Code not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", UserData.getEmpName());
    }

    /** What the camera hands back: a picture of a QR code with this text. */
    static void photographQr(File file, String text) throws Exception {
        // A 600 x 600 matrix maps one to one onto the 600 x 600 picture, margin included.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 600, 600);
        Bitmap picture = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 600; x++) {
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The directory the camera file sits in may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the decoder reads exactly the drawn code. The quality 100 is
            // ignored for PNG.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void aQrPictureIsReadIntoTheDetailsScreens() throws Exception {
        MainActivity scanner = Robolectric.setupActivity(MainActivity.class);
        scanner.findViewById(R.id.read_barcode).performClick();
        ShadowActivity.IntentForResult read = shadowOf(scanner).getNextStartedActivityForResult();
        // The scanner asks for auto focus, which the capture screen only logs.
        assertTrue(read.intent.getBooleanExtra("AutoFocus", false));

        // setup runs onCreate with no saved state, so the camera intent is started at once.
        BarcodeCaptureActivity capture = Robolectric.buildActivity(BarcodeCaptureActivity.class, read.intent).setup().get();
        Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
        // The picture is written where the camera was told to write it, before the result arrives.
        photographQr(MediaStoreProvider.fileBehind((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), String.format(QR, "999988887777"));
        // An empty Intent is enough as data, since the capture screen reads the file rather than
        // the intent.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(CommonStatusCodes.SUCCESS, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals(String.format(QR, "999988887777"), ((Barcode) result.getParcelableExtra("Barcode")).displayValue);

        // The capture result is handed back to the scanner by hand, as the framework would.
        shadowOf(scanner).receiveResult(read.intent, shadowOf(capture).getResultCode(), result);
        Intent temp = shadowOf(scanner).getNextStartedActivity();
        DisplayTempAadhaarDetails details = Robolectric.buildActivity(DisplayTempAadhaarDetails.class, temp).setup().get();
        assertEquals("Meena Shinde", DashboardActivityTest.text(details, R.id.txtName));
        assertEquals("999988887777", DashboardActivityTest.text(details, R.id.txtUid));
        assertEquals("Female", DashboardActivityTest.text(details, R.id.txtGender));
        // Only the start of the address is pinned.
        assertTrue(DashboardActivityTest.text(details, R.id.txtAddress).startsWith("12,Laxmi Road,Sadashiv Peth,"));

        details.findViewById(R.id.btnProceed).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        DisplayAdhaarDetailsActivity shown = Robolectric.buildActivity(DisplayAdhaarDetailsActivity.class, next).setup().get();
        assertEquals("Meena Shinde", DashboardActivityTest.text(shown, R.id.edtAdhaarName));
        assertEquals("999988887777", DashboardActivityTest.text(shown, R.id.edtAdhaarNo));
        assertEquals("Female", DashboardActivityTest.text(shown, R.id.edtAdhaarGender));

        shown.findViewById(R.id.textView2).performClick();
        assertEquals(GetAadharDeailsActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
        // Going back clears the stored response to an empty string.
        assertEquals("", new SessionManager(shown).getSessionDetails().get(SessionManager.KEY_ADHAAR_RESPONSE));
    }

    @Test
    public void aQrThatIsNotAnAadhaarIsRefused() {
        MainActivity scanner = Robolectric.setupActivity(MainActivity.class);
        // write is fed text as if it had been scanned.
        scanner.write("https://example.org/not-an-aadhaar");
        assertEquals("Invalid Qr Code", DashboardActivityTest.text(scanner, R.id.status_message));
        // No details screen is started for a refused code.
        assertEquals(null, shadowOf(scanner).getNextStartedActivity());
    }

    @Test
    public void aQrIsStoredAsItReadsOrRefusedWhenItIsNotXml() throws Exception {
        MainActivity scanner = Robolectric.setupActivity(MainActivity.class);
        // Dropping gender and pc checks that absent attributes are left out of the stored JSON,
        // not stored empty.
        scanner.write(String.format(QR, "999955556666").replace("Meena Shinde", "Salma Shaikh")
                .replace(" gender=\"F\"", "").replace(" pc=\"411030\"", ""));
        JSONObject stored = new JSONObject(new SessionManager(scanner).getSessionDetails().get(SessionManager.KEY_ADHAAR_RESPONSE));
        assertEquals("Salma Shaikh", stored.getJSONObject("e_Kyc").getJSONObject("Poi").getString("Name"));
        assertFalse(stored.getJSONObject("e_Kyc").getJSONObject("Poa").has("pc"));

        scanner = Robolectric.setupActivity(MainActivity.class);
        // Cut off before the closing "/>", so it is not well-formed XML and is refused.
        scanner.write("<PrintLetterBarcodeData uid=\"999955556666\" name=\"Salma Shaikh\"");
        assertEquals("Invalid Qr Code", DashboardActivityTest.text(scanner, R.id.status_message));
    }

    /** The stored response, as the QR scan leaves it. */
    static void storeScan(String number) {
        MainActivity scanner = Robolectric.setupActivity(MainActivity.class);
        scanner.write(String.format(QR, number));
    }

    @Test
    public void anExistingEmployeesAadhaarIsSavedOnTheEmployee() {
        final GetAadharDeailsActivity lookup = verify("WB0401");
        Wait.until(() -> !UserData.getEmpName().isEmpty());
        // The employee is looked up first, so saving attaches the scanned number to WB0401.
        storeScan("999911112222");
        DisplayAdhaarDetailsActivity shown = Robolectric.setupActivity(DisplayAdhaarDetailsActivity.class);
        shown.findViewById(R.id.btnSave).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtRegistrationNo) != null);
        // The dialog shows the employee code the number was saved on.
        assertEquals("WB0401", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtRegistrationNo)).getText().toString());

        // the stand-in now holds the number on that employee: the form refuses it as registered
        storeScan("999911112222");
        DashboardActivityTest.openForm("1", "Wellebex Facility Services", "wellebex_fs");
        Wait.until(() -> ShadowDialog.getLatestDialog() != null
                && Wait.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Employee already registered"));
    }

    @Test
    public void theFormIsFilledFromAStoredScanOfANewEmployee() throws Exception {
        storeScan("999933334444");
        JSONObject stored = new JSONObject(new SessionManager(RuntimeEnvironment.getApplication())
                .getSessionDetails().get(SessionManager.KEY_ADHAAR_RESPONSE));
        // The uid attribute is stored as Aadhar_Id.
        assertEquals("999933334444", stored.getString("Aadhar_Id"));
        final DashboardActivity form = DashboardActivityTest.openForm("1", "Wellebex Facility Services", "wellebex_fs");
        // The district list loads asynchronously. PUNE must be both listed and selected before the
        // fields are checked.
        Wait.until(() -> DashboardActivityTest.items(form, R.id.spnDistrictLocal).contains("PUNE")
                && "PUNE".equals(((Spinner) form.findViewById(R.id.spnDistrictLocal)).getSelectedItem()));
        assertEquals("Meena Shinde", DashboardActivityTest.text(form, R.id.edtFirstName));
        assertEquals("411030", DashboardActivityTest.text(form, R.id.edtPincodeLocal));
        assertEquals("999933334444", DashboardActivityTest.text(form, R.id.edtAdhaarNo));
        // The state is shown in capitals.
        assertEquals("MAHARASHTRA", ((Spinner) form.findViewById(R.id.spnStateLocal)).getSelectedItem());
    }
}
