package com.wellebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.wellebex.session.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class DashboardActivityTest extends AppTestCase {

    /** Signs in as the seed's HR user with the first company chosen, as company selection does. */
    static DashboardActivity openForm(String companyId, String name, String database) {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // Company details only count once a user is signed in. Without a user, the dashboard
        // finishes and goes to sign-in, as aSignedOutSessionGoesToSignIn shows.
        session.setUserDetails("7", "hr.admin", "Payroll@123");
        session.setCompanyDetails(companyId, name, database);
        final DashboardActivity activity = Robolectric.setupActivity(DashboardActivity.class);
        return activity;
    }

    /**
     * Waits until the bank spinner holds more than its placeholder row, so tests start with the
     * lists filled.
     */
    static DashboardActivity openLoadedForm() {
        final DashboardActivity activity = openForm("1", "Wellebex Facility Services", "wellebex_fs");
        Wait.until(() -> items(activity, R.id.spnBankName).size() > 1);
        return activity;
    }

    /**
     * Returns the spinner's rows as text, placeholder included. Before the adapter is set it gives
     * an empty list, not a failure.
     */
    static List<String> items(DashboardActivity activity, int spinnerId) {
        List<String> items = new ArrayList<>();
        Adapter adapter = ((Spinner) activity.findViewById(spinnerId)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            items.add(String.valueOf(adapter.getItem(i)));
        }
        return items;
    }

    /** Picks an item as a user does: opens the spinner's section, picks, and lets the pick reach its listener. */
    static void select(DashboardActivity activity, int spinnerId, String item) {
        final Spinner spinner = (Spinner) activity.findViewById(spinnerId);
        openSection(spinner);
        // The item must be in the list, since indexOf gives -1 otherwise.
        spinner.setSelection(items(activity, spinnerId).indexOf(item));
        // The pick reaches the spinner's listener only on the next layout pass, so this waits
        // until no layout is pending.
        Wait.until(() -> !spinner.isLayoutRequested());
    }

    /** Turns on the switch above the form's section that holds view. */
    static void openSection(View view) {
        // Walks from view up to the root. A hidden child whose previous sibling is a Switch is a
        // closed section, and every such level on the way is opened.
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            int index = parent.indexOfChild(child);
            if (child.getVisibility() == View.GONE && index > 0 && parent.getChildAt(index - 1) instanceof Switch) {
                ((Switch) parent.getChildAt(index - 1)).setChecked(true);
            }
        }
    }

    static void pickDate(DashboardActivity activity, int fieldId, LocalDate date) {
        // The date fields open their picker on touch, so a down event is sent rather than a click.
        activity.findViewById(fieldId).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so LocalDate's month 3 is passed as 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // The positive button hands the date to the form's listener, as a user's OK does.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theFormOpensForTheCompanyWithItsListsFilled() {
        DashboardActivity activity = openLoadedForm();
        assertEquals("Wellebex Facility Services", activity.getTitle().toString());
        // Each list begins with its placeholder row.
        assertEquals(List.of("Select Branch", "Pune", "Mumbai"), items(activity, R.id.spnBranch));
        // Only the first four gender rows are checked; the list may hold more.
        assertEquals(List.of("Select Gender *", "MALE", "FEMALE", "TRANSGENDER"), items(activity, R.id.spnGender).subList(0, 4));
        assertEquals(List.of("Select State", "MAHARASHTRA", "KARNATAKA", "GOA"), items(activity, R.id.spnStateLocal));
        // The local and native addresses share one state list.
        assertEquals(items(activity, R.id.spnStateLocal), items(activity, R.id.spnStateNative));
        assertTrue(items(activity, R.id.spnBankName).contains("Bank of Maharashtra"));
        assertTrue(items(activity, R.id.spnPaymentMode).contains("Cheque"));
        assertTrue(items(activity, R.id.spnMaritalStatus).contains("Married"));
        assertTrue(items(activity, R.id.spnMotherTongue).contains("Marathi"));
        assertTrue(items(activity, R.id.spnAttachemnts).contains("PAN Card"));
    }

    @Test
    public void permissionsAreAskedThenTheLocationIsRead() throws Exception {
        // Dexter keeps its request in a static; earlier tests' requests never got their answer
        Field dexter = Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        dexter.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so the form's permission request is answered as granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Location is turned on both in the secure setting and in the manager's provider flag.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps");
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.52);
        here.setLongitude(73.85);
        // The form reads this last known fix. The toast below shows 18.52 and 73.85 in its own
        // wording.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        openLoadedForm();
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Lattitude : 18.52 LONGTITUDE : 73.85", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOutdatedAppVersionIsLockedOut() {
        // Company 2 is the one whose form answers with the lock-out message.
        final DashboardActivity activity = openForm("2", "Wellebex Security", "wellebex_sec");
        final String message = "You are using an older version which is no longer supported.Kindly contact Administrator";
        // The dialog is found by its text, since it only comes once the version answer arrives.
        Wait.until(() -> Wait.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), message));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the lock-out signs the user out.
        Wait.until(() -> !new SessionManager(activity).isLoggedIn());
    }

    @Test
    public void aSignedOutSessionGoesToSignIn() {
        // No user is signed in here, so the dashboard finishes at once and starts sign-in.
        DashboardActivity activity = Robolectric.setupActivity(DashboardActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void branchLoadsItsClientsAndClientItsSites() {
        final DashboardActivity activity = openLoadedForm();
        // Pune's clients end with Sahyadri Hospital. Waiting for that row means the list is
        // complete before the exact check.
        select(activity, R.id.spnBranch, "Pune");
        Wait.until(() -> items(activity, R.id.spnClient).contains("Sahyadri Hospital"));
        assertEquals(List.of("Select Client", "Deccan Auto Parts", "Sahyadri Hospital"), items(activity, R.id.spnClient));
        select(activity, R.id.spnClient, "Deccan Auto Parts");
        // Size 1 is the placeholder alone.
        Wait.until(() -> items(activity, R.id.spnSite).size() > 1);
        assertEquals(List.of("Select Site", "Chakan Plant", "Bhosari Plant"), items(activity, R.id.spnSite));
    }

    @Test
    public void stateLoadsDistrictsThenTalukasAndSameAsLocalCopiesTheAddress() {
        final DashboardActivity activity = openLoadedForm();
        select(activity, R.id.spnStateLocal, "MAHARASHTRA");
        Wait.until(() -> items(activity, R.id.spnDistrictLocal).contains("PUNE"));
        // A district from outside MAHARASHTRA must not be listed.
        assertFalse(items(activity, R.id.spnDistrictLocal).contains("BELAGAVI"));
        select(activity, R.id.spnDistrictLocal, "PUNE");
        Wait.until(() -> items(activity, R.id.spnTalukaLocal).contains("Mulshi"));
        select(activity, R.id.spnTalukaLocal, "Mulshi");

        // The native address is loaded down to its talukas first, so Same As can select Mulshi in
        // a list that holds it.
        select(activity, R.id.spnStateNative, "MAHARASHTRA");
        Wait.until(() -> items(activity, R.id.spnDistrictNative).contains("PUNE"));
        select(activity, R.id.spnDistrictNative, "PUNE");
        Wait.until(() -> items(activity, R.id.spnTalukaNative).contains("Mulshi"));

        ((EditText) activity.findViewById(R.id.edtAddress1Local)).setText("12 Laxmi Road");
        ((EditText) activity.findViewById(R.id.edtPincodeLocal)).setText("411030");
        ((CheckBox) activity.findViewById(R.id.chkSameAs)).setChecked(true);
        // Ticking Same As copies the local text fields and the taluka selection at once, with no
        // wait.
        assertEquals("12 Laxmi Road", text(activity, R.id.edtAddress1Native));
        assertEquals("411030", text(activity, R.id.edtPincodeNative));
        assertEquals("Mulshi", ((Spinner) activity.findViewById(R.id.spnTalukaNative)).getSelectedItem());

        // a state without districts: the empty answer leaves only the placeholder row
        select(activity, R.id.spnStateLocal, "GOA");
        // PUNE leaving the list shows the GOA answer has been handled.
        Wait.until(() -> !items(activity, R.id.spnDistrictLocal).contains("PUNE"));
        assertEquals(List.of("Select District"), items(activity, R.id.spnDistrictLocal));
    }

    @Test
    public void bankLoadsBranchesThatTheDialogFiltersAndPicks() {
        final DashboardActivity activity = openLoadedForm();
        select(activity, R.id.spnBankName, "State Bank of India");
        // Picking a bank shows a loading dialog, and its close means the branches have arrived.
        Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.txtBankBranchName).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        final ListView list = (ListView) dialog.findViewById(R.id.list_reliever);
        // State Bank of India has three branches in the seed.
        assertEquals(3, list.getAdapter().getCount());
        ((EditText) dialog.findViewById(R.id.edt_search_reliever)).setText("hadap");
        // Filtering does not finish at once, so the count is waited for.
        Wait.until(() -> list.getAdapter().getCount() == 1);
        // populateItems lays the rows out, so getChildAt(0) exists. The click goes to the row view
        // itself.
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();
        assertEquals("Hadapsar", text(activity, R.id.txtBankBranchName));
        assertEquals("SBIN0002113", text(activity, R.id.txtIfsCode));
    }

    @Test
    public void theDesignationDialogFillsTheFieldWithTheFullListPosition() {
        final DashboardActivity activity = openLoadedForm();
        // A click on the designation field opens a search dialog.
        activity.findViewById(R.id.spnDesignation).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) Wait.find(dialog.getWindow().getDecorView(), ListView.class);
        Wait.find(dialog.getWindow().getDecorView(), EditText.class).setText("electric");
        assertEquals(1, list.getAdapter().getCount());
        // Position 0 is Electrician's place in the filtered list. The field must show it, not row
        // 0 of the full list.
        shadowOf(list).performItemClick(0);
        assertEquals("Electrician", text(activity, R.id.spnDesignation));
    }

    @Test
    public void datesAreCheckedByTheServer() {
        final DashboardActivity activity = openLoadedForm();
        // Days show without a leading zero and months with one, so the fifth of March shows as
        // 5-03 followed by the year.
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("d-MM-yyyy");
        LocalDate joining = LocalDate.now().minusDays(10);
        pickDate(activity, R.id.edtJoiningDate, joining);
        // Each picked date is checked by the server behind a dialog, and its close means the
        // answer is in.
        Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(joining.format(shown), text(activity, R.id.edtJoiningDate));

        pickDate(activity, R.id.edtEffectDate, joining.minusDays(1));
        Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A refused date is cleared, and the reason is set on the field's wrapper.
        assertEquals("", text(activity, R.id.edtEffectDate));
        assertEquals("Effect Date cannot be before Joining Date",
                String.valueOf(((TextInputLayout) activity.findViewById(R.id.edtEffectDateWrapper)).getError()));
        pickDate(activity, R.id.edtEffectDate, joining.plusDays(2));
        Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(joining.plusDays(2).format(shown), text(activity, R.id.edtEffectDate));

        // A birth date 15 years back is refused.
        pickDate(activity, R.id.edtBirthDate, LocalDate.now().minusYears(15));
        Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Can't eligible given Birth date",
                String.valueOf(((TextInputLayout) activity.findViewById(R.id.edtBirthDateWrapper)).getError()));
        LocalDate adult = LocalDate.now().minusYears(30);
        pickDate(activity, R.id.edtBirthDate, adult);
        Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(adult.format(shown), text(activity, R.id.edtBirthDate));
    }

    @Test
    public void switchesShowTheirSectionsAndTheMenuLeadsOn() {
        DashboardActivity activity = openLoadedForm();
        View bank = activity.findViewById(R.id.llBankDetails);
        assertEquals(View.GONE, bank.getVisibility());
        ((Switch) activity.findViewById(R.id.switchBankDetails)).setChecked(true);
        assertEquals(View.VISIBLE, bank.getVisibility());
        ((Switch) activity.findViewById(R.id.switchBankDetails)).setChecked(false);
        assertEquals(View.GONE, bank.getVisibility());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_aadhar));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GetAadharDeailsActivity.class.getName(), next.getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_company_selection));
        assertEquals(CompanySelectionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        assertFalse(new SessionManager(activity).isLoggedIn());
        // Only the CLEAR_TOP bit is checked; other flags may be set as well.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(activity).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
