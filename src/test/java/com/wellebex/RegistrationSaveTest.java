package com.wellebex;

import static com.wellebex.DashboardActivityTest.openLoadedForm;
import static com.wellebex.DashboardActivityTest.pickDate;
import static com.wellebex.DashboardActivityTest.select;
import static com.wellebex.DashboardActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

/**
 * Saves of the registration form on DashboardActivity, opened already loaded before each test.
 */
public class RegistrationSaveTest extends AppTestCase {

    private DashboardActivity activity;

    @Before
    public void openTheForm() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The authority matches the media document addresses that the picker tests hand to the
        // form, so they resolve through MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "com.android.providers.media.documents");
        activity = openLoadedForm();
    }

    private void type(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** Fills every field that the save button requires, with good values. */
    private void fillRequiredFields() {
        select(activity, R.id.spnBranch, "Pune");
        // Choosing a branch loads its clients through the looper; more than one item means the
        // list is filled.
        Wait.until(() -> DashboardActivityTest.items(activity, R.id.spnClient).size() > 1);
        type(R.id.edtFirstName, "Anil");
        type(R.id.edtLastName, "Kale");
        select(activity, R.id.spnGender, "MALE");
        type(R.id.edtMobileno, "9876543210");
        pickDate(activity, R.id.edtJoiningDate, LocalDate.now().minusDays(5));
        // The joining date's dialog must close before the birth date is picked, so the latest
        // dialog is the birth date's one.
        Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        pickDate(activity, R.id.edtBirthDate, LocalDate.now().minusYears(30));
        Wait.until(() -> !text(activity, R.id.edtBirthDate).isEmpty());
        activity.findViewById(R.id.spnDesignation).performClick();
        // The designation spinner opens a dialog with a list; its first item is chosen.
        shadowOf((ListView) Wait.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)).performItemClick(0);
        type(R.id.edtBankAccountNumber, "30012345678");
        // Both account fields hold the same number; eachKindOfRuleStopsThePost breaks this to get
        // the mismatch error.
        type(R.id.edtBankAccountNumberPassword, "30012345678");
    }

    /** The attachment row of the compulsory Aadhaar card. */
    private View aadhaarRow() {
        ((Switch) activity.findViewById(R.id.switchAdditionalAttachment)).setChecked(true);
        final RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recyclerview_attachments);
        // Rows appear only after the switch is on and the looper has run; row 0 is the Aadhaar
        // card.
        Wait.until(() -> rows.getChildCount() > 0);
        return rows.getChildAt(0);
    }

    private String attachmentName() {
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recyclerview_attachments);
        return ((TextView) rows.getChildAt(0).findViewById(R.id.txtAttachmentName)).getText().toString();
    }

    private void setDocumentNo(View row, String number) {
        EditText edtNo = (EditText) row.findViewById(R.id.edtNo);
        edtNo.setText(number);
        // The focus listener is called by hand with hasFocus false, as when the field loses focus.
        edtNo.getOnFocusChangeListener().onFocusChange(edtNo, false);
    }

    /** Picks a source in the "Select Document" dialog; answers the request it starts with data. */
    private void pick(String source, Intent data) {
        // The latest dialog must be the source chooser opened by the click just before.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> sources = Arrays.asList(items(chooser.getListView()));
        shadowOf(chooser.getListView()).performItemClick(sources.indexOf(source));
        // No picker app runs; its answer is delivered by calling onActivityResult with the
        // recorded request code.
        activity.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, data);
    }

    private static String[] items(ListView list) {
        String[] items = new String[list.getAdapter().getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(list.getAdapter().getItem(i));
        }
        return items;
    }

    /**
     * Writes a 64×48 JPEG of one colour at quality 90; dir must already exist.
     */
    static File picture(File dir, String name, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private void uploadAadhaarCard(View row) throws IOException {
        row.findViewById(R.id.btnAttachment).performClick();
        File card = picture(activity.getCacheDir(), "aadhaar.jpg", Color.YELLOW);
        pick("Choose from Library", new Intent().setData(Uri.fromFile(card)));
        // The row's name ending in .jpg shows that the upload was handled.
        Wait.until(() -> attachmentName().endsWith(".jpg"));
    }

    @Test
    public void aGoodFormIsSavedAndTheNumberShown() throws IOException {
        fillRequiredFields();
        View row = aadhaarRow();
        setDocumentNo(row, "246813579024");
        uploadAadhaarCard(row);
        activity.findViewById(R.id.btnSave).performClick();
        Wait.until(() -> Wait.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Registration Successful"));
        String number = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtRegistrationNo)).getText().toString();
        // The number is WB followed by digits, and the form is emptied after a save.
        assertTrue(number, number.matches("WB\\d+"));
        assertEquals("", text(activity, R.id.edtFirstName));

        Dialog success = ShadowDialog.getLatestDialog();
        success.findViewById(R.id.btnSS).performClick();
        assertEquals("Screenshot Saved Successfully", ShadowToast.getTextOfLatestToast());
        // The screenshot is written as PayrollScreenshot/<number>.png on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PayrollScreenshot/" + number + ".png").isFile());
        success.findViewById(R.id.btnok).performClick();
        assertTrue(activity.isFinishing());
        // OK finishes the form and opens DashboardActivity again.
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFormWithItsDocumentDeletedIsSaved() {
        fillRequiredFields();
        aadhaarRow().findViewById(R.id.txtAttachmentDelete).performClick();
        activity.findViewById(R.id.btnSave).performClick();
        Wait.until(() -> Wait.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Registration Successful"));
    }

    @Test
    public void eachKindOfRuleStopsThePost() throws IOException {
        fillRequiredFields();
        type(R.id.edtFirstName, "");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("Please Enter First Name", error(R.id.edtFirstNameWrapper));

        type(R.id.edtFirstName, "Anil");
        type(R.id.edtMobileno, "98765");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("Invalid Mobile no", error(R.id.edtMobilenoWrapper));

        type(R.id.edtMobileno, "9876543210");
        type(R.id.edtBankAccountNumberPassword, "30012345679");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("Bank Account Number mismatch", error(R.id.edtBankAccountNumberWrapper));

        type(R.id.edtBankAccountNumberPassword, "30012345678");
        View row = aadhaarRow();
        // A 4-digit number without a file: the missing attachment is reported first.
        setDocumentNo(row, "2468");
        activity.findViewById(R.id.btnSave).performClick();
        assertTrue(ShadowToast.showedToast("Please Attach Additional Document"));

        uploadAadhaarCard(row);
        activity.findViewById(R.id.btnSave).performClick();
        // The length rule shows only after the file is there; the button stays enabled for another
        // try.
        Wait.until(() -> "Aadhaar Card length should be 12".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.btnSave).isEnabled());
    }

    private String error(int wrapperId) {
        // String.valueOf gives "null" when the field has no error.
        return String.valueOf(((TextInputLayout) activity.findViewById(wrapperId)).getError());
    }

    @Test
    public void aPictureOrPdfThatCannotBeReadIsNotUploaded() throws IOException {
        // the camera app answers OK but wrote no picture
        activity.findViewById(R.id.llPhoto).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(chooser.getListView()).performItemClick(Arrays.asList(items(chooser.getListView())).indexOf("Take Photo"));
        // The camera answered OK with an empty intent and wrote no file.
        activity.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, new Intent());
        assertEquals("Image not found", ShadowToast.getTextOfLatestToast());
        // The chooser is closed after the failure too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // a cloud picture has no path on the device
        View row = aadhaarRow();
        row.findViewById(R.id.btnAttachment).performClick();
        pick("Choose from Library", new Intent().setData(Uri.parse("content://com.google.android.apps.docs.storage/document/acc%3D1%3Bdoc%3D8")));
        assertEquals("Image not found", ShadowToast.getTextOfLatestToast());
        // a file that is not a picture
        File broken = new File(activity.getCacheDir(), "broken.jpg");
        Files.write(broken.toPath(), "not a picture".getBytes());
        row.findViewById(R.id.btnAttachment).performClick();
        pick("Choose from Library", new Intent().setData(Uri.fromFile(broken)));
        assertEquals("Image not found", ShadowToast.getTextOfLatestToast());
        // a PDF that is gone by the time it is read
        row.findViewById(R.id.btnAttachment).performClick();
        pick("Choose PDF", new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fgone.pdf")));
        // The toast carries the exception's own text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.io.FileNotFoundException"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void uploadsFromEachSourceFillTheirRows() throws Exception {
        // camera: the device's camera app writes the picture where the form asked
        activity.findViewById(R.id.llPhoto).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(chooser.getListView()).performItemClick(Arrays.asList(items(chooser.getListView())).indexOf("Take Photo"));
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The form chose the output address; MediaStoreProvider maps it to a file, and the test
        // writes the picture there as a camera app would.
        File photo = MediaStoreProvider.fileBehind((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        picture(photo.getParentFile(), photo.getName(), Color.BLUE);
        activity.onActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        Wait.until(() -> text(activity, R.id.txtPhoto).endsWith(".jpg"));

        // a picture and a PDF picked through the system file picker, which answers document addresses
        View row = aadhaarRow();
        row.findViewById(R.id.btnAttachment).performClick();
        // The file for document image:77 is written under the cache's media folder before the
        // pick.
        picture(new File(activity.getCacheDir(), "media"), "77.jpg", Color.GREEN);
        pick("Choose from Library", new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A77")));
        Wait.until(() -> attachmentName().endsWith(".jpg"));
        row.findViewById(R.id.btnAttachment).performClick();
        File pdf = new File(Environment.getExternalStorageDirectory(), "Download/aadhaar.pdf");
        pdf.getParentFile().mkdirs();
        // Only a PDF header and end marker, enough for a file named .pdf.
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes());
        pick("Choose PDF", new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Faadhaar.pdf")));
        Wait.until(() -> attachmentName().endsWith(".pdf"));
        // a cloud file has no path on the device
        List<String> shown = Wait.added((ViewGroup) activity.findViewById(R.id.coordinateLayout));
        row.findViewById(R.id.btnAttachment).performClick();
        pick("Choose PDF", new Intent().setData(Uri.parse("content://com.google.android.apps.docs.storage/document/acc%3D1%3Bdoc%3D7")));
        Wait.until(() -> shown.contains("Only Internal OR External storage pdf files are allowed"));

        // signature: drawn on the signature screen, which hands back its picture
        activity.findViewById(R.id.llSignature).performClick();
        chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(chooser.getListView()).performItemClick(Arrays.asList(items(chooser.getListView())).indexOf("Take Signature"));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<GetSignatureActivity> pad = Robolectric.buildActivity(GetSignatureActivity.class, request.intent).setup();
        View signature = pad.get().findViewById(R.id.signatureView);
        // The view has no size until laid out; 300×200 holds the stroke below.
        signature.layout(0, 0, 300, 200);
        // One stroke: down at (10, 10), then a move to (120, 90) 5 ms later.
        signature.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 120, 90, 0));
        pad.get().findViewById(R.id.btnSaveSignature).performClick();
        assertTrue(pad.get().isFinishing());
        // The pad's result is handed back by hand, as for the other sources.
        activity.onActivityResult(request.requestCode, shadowOf(pad.get()).getResultCode(), shadowOf(pad.get()).getResultIntent());
        Wait.until(() -> text(activity, R.id.txtSignature).endsWith(".png"));
    }
}
