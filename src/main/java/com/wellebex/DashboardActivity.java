package com.wellebex;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.jraska.falcon.Falcon;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.wellebex.animation.PulseAnimation;
import com.wellebex.app.MyApplication;
import com.wellebex.database.dbhandler;
import com.wellebex.helper.Country;
import com.wellebex.helper.FileUtils;
import com.wellebex.helper.HttpHandler;
import com.wellebex.helper.NetConnectivity;
import com.wellebex.helper.PathUtil;
import com.wellebex.helper.Utility;
import com.wellebex.pojo.AdditionalAttachments;
import com.wellebex.session.SessionManager;
import dmax.dialog.SpotsDialog;
import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all form state in instance fields shared by view listeners, Volley callbacks and the two
 * AsyncTasks. The listeners and response callbacks run on the main thread, while Volley's
 * getParams bodies and each doInBackground run on worker threads and read the same fields.
 */
public class DashboardActivity extends AppCompatActivity {


    /**
     * One progress dialog shared by every request in this class. showdialog and hideDialog only
     * toggle it, so when several requests overlap, the first to finish hides it while the rest are
     * still running. onDestroy dismisses it and sets the field to null.
     */
    private SpotsDialog spotsDialog;
    private SessionManager sessionManager;
    private Spinner spnDistrictNative, spnTalukaNative, spnStateNative, spnMotherTongue;
    private EditText edtFirstName, edtMiddleName, edtLastName, edtCityNative, edtAddress1Local,
            edtAddress2Local, edtCityLocal, edtPostOfficeLocal, edtPincodeNative, edtPincodeLocal,
            edtpoliceStationNative, edtPostOfficeNative, edtContactPersonNative, edtFatherName, edtEffectDate,
            edtJoiningDate, edtBirthDate, edtSinceResidanceDateLocal, edtAddress1Native, edtAddress2Native,
            edtpoliceStationLocal, edtContactPersonMobileNoNative, edtEsicNo, edtPf, edtUanNo, edtBankAccountNumber,
            edtBankAccountNumberPassword, edtAdhaarNo, edtAdhaarGender,
            edtAdhaarName, edtAdhaarAddress, edtAdhaarDOB, edtAdhaarFatherName;

    private TextInputLayout edtEffectDateWrapper, edtJoiningDateWrapper, edtBirthDateWrapper,
            edtMobilenoWrapper, edtFirstNameWrapper, edtPincodeNativeWrapper,
            edtPincodeLocalWrapper, edtBankAccountNumberWrapper, edtBankAccountNumberPasswordWrapper;
    private LinearLayout llAdhaarDetails, llBankDetails, llPersonalDetails, llLocalAddressDetails, llNativeAddressDetails,
            llPostingOrder, llPersonalAttachment, llPhoto, llLeftThumb, llRightThumb, llSignature;
    private TextView txtPhoto, txtLeftThumb, txtRightThumb, txtSignature, spnDesignation, txtBankBranchName;
    private LinearLayout llAdditionalAttachment;
    private CoordinatorLayout coordinatorLayout;
    CheckBox chkExistingEsic, chkExistingPf;
    private CheckBox chkSameAs;
    private Spinner spnGender, spnAttachemnts;
    /**
     * Raw Aadhaar JSON text copied from the session in onCreate. A non-empty value sends startup
     * through CheckEmpAadharExist instead of loading the dropdowns at once; the text is later
     * posted unchanged as adhaarJSON and decides whether the number field of document id "5" is
     * locked in the attachment list.
     */
    private String ADHAAR_RESPONSE = "";
    /**
     * Aadhaar number read from the response's "Aadhar_Id" key. The combo load copies it into the
     * compulsory attachment whose master id is "5" as that entry's document number, so it has to
     * be set before getAllComboDetailsFromServer parses the documents.
     */
    private String ADHAAR_NO = "";
    /**
     * Request codes for the fingerprint and signature screens. onActivityResult tells results
     * apart by code alone, so these must stay distinct from REQUEST_CAMERA (0), SELECT_FILE (1)
     * and REQUEST_PDF (2).
     */
    private int LEFT_THUMB_ACTIVITY = 10;
    private int RIGHT_THUMB_ACTIVITY = 11;
    private int SIGNATURE_ACTIVITY = 12;
    private Switch switchPersonalDetails, switchAdditionalAttachment;
    /**
     * Decoded image of the file being uploaded. The result handlers set it, the upload response
     * shows it as the preview for the matching slot and then sets it back to null, so it only
     * holds a picture between a pick and its upload reply.
     */
    private Bitmap bitmap;
    /**
     * Request codes for the camera, the gallery picker and the file picker; onActivityResult
     * routes each result on these values.
     */
    private int REQUEST_CAMERA = 0;
    private int SELECT_FILE = 1;
    private int REQUEST_PDF = 2;
    /**
     * The activity itself, kept as a Context; the many isFinishing guards cast it back to Activity
     * before showing dialogs from network callbacks.
     */
    private Context context = DashboardActivity.this;
    /**
     * Session values from SessionManager; this class reads the keys "CompanyName", "userid" and
     * "compnayDatabase" plus the Aadhaar response and status keys. The map is read once in
     * onCreate and is not refreshed afterwards, so every request uses the values present at
     * startup.
     */
    private HashMap<String, String> userDetails = new HashMap<String, String>();

    /**
     * Counters for the save-time document length checks: mainCount is the number of attachments
     * marked as added, subCount the number of lengthMatches flags that are true after a check
     * returns, and iii is 1 after a length mismatch and 0 after a match, which holds back the
     * final send.
     */
    int valCount = 0, mainCount = 0, subCount = 0, iii = 0;

    /**
     * Device coordinates, read once in the permission callback in onCreate and posted as text with
     * the form. They keep their default 0.0 when a permission is refused or no location provider
     * is enabled, and the form then posts "0.0".
     */
    private double LATTITUDE;
    private double LONGTITUDE;

    /**
     * Year, zero-based month and day used to seed the date picker; onCreate sets them to today and
     * pickerListener overwrites them with each pick. Because the month is zero-based, every
     * formatter in this class adds 1 to it.
     */
    private int y, m, d;
    /**
     * Last date text built from y, m and d in the d-MM-yyyy shape: the month is padded to two
     * digits but the day is not, so day 5 of the month at index 2 gives "5-03-" followed by the
     * year. This text goes to the server checks and into the fields as it is.
     */
    private String showsdate;
    static final int DATE_PICKER_ID = 1111;
    /**
     * Set by any failed save-time check and reset at the start of each save; when it is true the
     * save handler starts no length checks and shows "Fail".
     */
    private boolean IsError = false;

    private String TAG = DashboardActivity.class.getSimpleName();
    /**
     * Each id list below is paired with a name list of the same index: entry i of one describes
     * entry i of the other. For most pairs, index 0 holds a placeholder with id 0 or "0", so a
     * spinner's selected position indexes the id list directly and position 0 means nothing
     * chosen.
     */
    private ArrayList<Integer> list_branchId = new ArrayList<>();
    private ArrayList<String> list_branchName = new ArrayList<>();
    private ArrayList<Integer> list_genderId = new ArrayList<>();
    private ArrayList<String> list_genderName = new ArrayList<>();
    private ArrayList<Integer> list_motherTongueId = new ArrayList<>();
    private ArrayList<String> list_motherTongueName = new ArrayList<>();
    private ArrayList<Integer> list_PaymentModeMasterID = new ArrayList<>();
    private ArrayList<String> list_PaymentModeName = new ArrayList<>();
    private ArrayList<String> list_BankMasterID = new ArrayList<>();
    private ArrayList<String> list_BankName = new ArrayList<>();
    private ArrayList<Integer> list_BankBranchMasterID = new ArrayList<>();
    private ArrayList<String> list_BankBranchName = new ArrayList<>();
    /**
     * Index into list_BankBranchMasterID of the branch picked in the search dialog. It is found by
     * id rather than by row position because the dialog's rows are filtered; it starts at 0, the
     * placeholder, so BankBranch is posted as 0 until a branch is picked.
     */
    int positionBranch = 0;

    private ArrayList<String> list_IFSCode = new ArrayList<>();


    /**
     * Designation ids and names, filled without a placeholder, so the index the designation dialog
     * reports maps straight into list_designationId.
     */
    private ArrayList<Integer> list_designationId = new ArrayList<>();
    private ArrayList<String> list_designationName = new ArrayList<>();
    ArrayList<String> spnDesignationItems = new ArrayList<>();
    /**
     * Index of the designation last chosen in the dialog; submit reads list_designationId at this
     * index, and it is reset to 0 after a successful save.
     */
    int spnDesignationPosition = 0;
    private ArrayList<Integer> list_MartialStatusMasterID = new ArrayList<>();
    private ArrayList<String> list_MartialStatusName = new ArrayList<>();


    private ArrayList<String> list_clientName = new ArrayList<>();
    private ArrayList<String> list_clientId = new ArrayList<>();
    private ArrayList<String> list_siteName = new ArrayList<>();
    private ArrayList<String> list_siteId = new ArrayList<>();
    /**
     * Document master ids, names and folder names for the attachment spinner, with a placeholder
     * at index 0 (id 0, folder "sa"). list_AdditionalAttachments has no placeholder, so spinner
     * position p pairs with attachment entry p - 1: position 3 selects the third entry, at index
     * 2.
     */
    private ArrayList<Integer> list_documentId = new ArrayList<>();
    private ArrayList<String> list_documentName = new ArrayList<>();
    private ArrayList<String> list_folderName = new ArrayList<>();


    private ArrayList<Integer> list_stateId = new ArrayList<>();
    private ArrayList<String> list_stateName = new ArrayList<>();

    /**
     * Local and native address cascades keep their own district and taluka lists, so loading one
     * section's districts does not replace the other's; each list starts with a "Select ..."
     * placeholder with id 0.
     */
    private ArrayList<String> list_local_district = new ArrayList<>();
    private ArrayList<Integer> list_local_district_id = new ArrayList<>();
    private ArrayList<String> list_native_district = new ArrayList<>();
    private ArrayList<Integer> list_native_district_id = new ArrayList<>();
    private ArrayList<String> list_native_taluka = new ArrayList<>();
    private ArrayList<Integer> list_native_taluka_id = new ArrayList<>();
    private ArrayList<String> list_local_taluka = new ArrayList<>();
    private ArrayList<Integer> list_local_taluka_id = new ArrayList<>();
    /**
     * One entry per document from the combo load, in the same order as the documents array. An
     * entry whose status is "true" is shown in the recycler, needs an uploaded file before saving
     * and is posted in additionalAttVal; status changes are made by replacing the entry with a new
     * object.
     */
    private ArrayList<AdditionalAttachments> list_AdditionalAttachments = new ArrayList<>();
    /**
     * Recycler adapter, created only when the combo load parses the documents; it reads
     * list_AdditionalAttachments directly, so changes to the list need a notify call before they
     * show.
     */
    private AdditionalAttachmentsRecyclerViewAdapter adapter;

    /**
     * View holder of the row whose attach button was tapped last. The upload response writes the
     * preview and file name into it, so it has to still describe the row at CURRENT_POSITION when
     * the reply arrives.
     */
    AdditionalAttachmentsRecyclerViewAdapter.MyViewHolder singleHolder;

    private ImageView imgPhotoAttachments, imgLeftThumbAttachments, imgRightThumbAttachments, imgSignatureAttachments,
            imgAdhaarProfilePic;

    private Spinner spnDistrictLocal;
    private Spinner spnTalukaLocal;
    private Spinner spnStateLocal;

    private Spinner spnBranch;

    /**
     * Tags posted as ImgID for the four personal attachments. The upload reply ends with the same
     * tag, which sendImageDetailsToServer strips off to get the stored file name; all four share
     * the prefix "user", which is how replies for personal attachments are told apart.
     */
    private String TAG_PHOTO = "userImg";
    private String TAG_LEFT_THUMB = "userLeftThumb";
    private String TAG_RIGHT_THUMB = "userRightThumb";
    private String TAG_SIGNATURE = "userSign";
    /**
     * Payload of the next upload: Base64 text, usually with a data URI prefix such as
     * "data:application/pdf;base64,". Each result handler overwrites it before calling
     * sendImageDetailsToServer, which reads it when Volley builds the request body.
     */
    private String BASE64STRING = "";
    /**
     * File names the server returned for the photo, signature and thumbs; empty until an upload
     * succeeds, cleared when the user starts a new pick for that slot, and posted in the
     * PersonalAttachment group.
     */
    private String PERSONAL_ATTACHMENT_IMAGE_NAME = "";
    private String PERSONAL_ATTACHMENT_SIGNATURE_NAME = "";
    private String PERSONAL_ATTACHMENT_LEFT_THUMB_NAME = "";
    private String PERSONAL_ATTACHMENT_RIGHT_THUMB_NAME = "";
    /**
     * Values taken from the Aadhaar e_Kyc data before the dropdowns load: the state and district
     * names are matched in upper case against the loaded lists to preselect the local address, and
     * the gender letter picks a gender position.
     */
    private String ADHAAR_LOCAL_STATE = "";
    private String ADHAAR_LOCAL_DISTRICT = "";
    private String ADHAAR_GENDER = "";
    /**
     * Fingerprint data returned by the fingerprint screen under "BINARYSIGN"; posted as
     * BinaryStringLeft and BinaryStringRight with the form.
     */
    private String BINARYSTRING_LEFT = "";
    private String BINARYSTRING_RIGHT = "";

    private Spinner spnSite, spnClient, spnPaymentMode, spnMaritalStatus, spnBankName;
    /**
     * Branches of the chosen bank for the search dialog, one Country per branch with no
     * placeholder. The base ArrayAdapter of MyCustomBranchAdapter works on this same list, so
     * filtering in the dialog clears and refills it.
     */
    private ArrayList<Country> list_AllBankBranchData = new ArrayList<>();

    private Button btnSave;
    private RecyclerView recyclerview_AdditionalAttachments;

    private EditText edtMobileno;
    /**
     * Master id of the additional document being uploaded; posted as ImgID when DOCUMENTTYPE is
     * empty and searched for in the upload reply.
     */
    private String IMAGEID = "";
    /**
     * Index into list_AdditionalAttachments of the row being uploaded, set by that row's attach
     * button and used by the upload reply to rebuild the entry.
     */
    private int CURRENT_POSITION = 0;

    TextView txtIfsCode;
    /**
     * Selects which slot an upload fills: one of the TAG_ values for a personal attachment, or
     * empty for an additional document. selectImage also reads it to choose which capture options
     * to offer.
     */
    private String DOCUMENTTYPE = "";
    /**
     * Required length text per attachment index, written by each getLengthCheck task; sized to the
     * attachment list before the checks start.
     */
    String[] documentLengths;
    /**
     * Which field the shared date picker fills: "EffectDate", "JoiningDate", "SinceResidanceDate"
     * or "BirthDate". Each touch listener sets it just before opening the dialog.
     */
    private String DATETYPE = "";
    private CardView cvAdhaarDetails;
    /**
     * Absolute path the camera app is told to write to; onCaptureImageResult reads the file back
     * from here, so it has to survive until the camera returns.
     */
    private String pictureImagePath = "";
    /**
     * Path resolved by PathUtil for the last camera or gallery image; the result handlers choose
     * the data URI prefix from its text.
     */
    String filepath = "";

    /**
     * Branch search dialog, built afresh on every tap of the branch field; a row tap in
     * MyCustomBranchAdapter cancels it.
     */
    Dialog dialogBankBranch;
    /**
     * Adapter for the branch dialog, rebuilt on each branch load; it is null until a bank has been
     * chosen, which is why the search watcher checks it.
     */
    MyCustomBranchAdapter customBankBranchAdapter;
    /**
     * Designation chooser, built in the combo load from spnDesignationItems; tapping the
     * designation field only shows it.
     */
    SpinnerDialog spinnerDialog;
    /**
     * Per-attachment result of the length checks, one slot per list entry, reset to false on each
     * save. Entries that are not added stay false, which does not block sending because subCount
     * is compared with mainCount, the number of added entries.
     */
    Boolean lengthMatches[];

    /**
     * Allows one submission: set true by each save and by the Retry buttons of the submit errors,
     * and cleared by SendEmployeeDetailsToServerPOST as soon as it sends.
     */
    Boolean canSubmit;


    // Formats the picked date as d-MM-yyyy and hands it to the field selected by DATETYPE
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // Storing the pick back into y, m and d matters only for the first time the dialog is
            // built; Activity.showDialog reuses the same DatePickerDialog afterwards, and that
            // dialog keeps its own last date.
            y = selectedYear;
            m = selectedMonth;
            d = selectedDay;

            // Pads the month but not the day. Example: selectedMonth 2 gives month1 3 and value
            // "03"; with selectedDay 5 the text starts "5-03-". A month index of 9 or more gives
            // 10 to 12 unpadded.
            if ((m + 1) <= 9) {
                int month1 = m + 1;
                String value = "0" + month1;
                showsdate = d + "-" + value + "-" + y;
            } else {
                showsdate = d + "-" + (m + 1) + "-" + y;
            }
            // Only the joining date and since-residing date are written here; the effect date and
            // birth date reach their fields only from a positive server reply.
            switch (DATETYPE) {


                case "EffectDate":
                    verifyEffectDate(showsdate);
                    break;

                case "JoiningDate":
                    // Clears the effect date because it was checked against the previous joining
                    // date; verifyEffectDate requires the joining date and compares the two.
                    edtEffectDate.setText("");
                    GetJoiningDateValidationFromServer(showsdate);
                    // The field is filled before the server answers; the reply writes it again
                    // when the date is accepted and empties it when refused.
                    edtJoiningDate.setText(showsdate);
                    break;

                case "SinceResidanceDate":
                    edtSinceResidanceDateLocal.setText(showsdate);
                    break;
                case "BirthDate":
                    GetBirthDateValidationFromServer(showsdate);
                    break;
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // The floating button keeps its placeholder action but is hidden here and is not shown
        // anywhere else in this class.
        fab.setVisibility(View.GONE);

        // Cancelable, so the user can dismiss the progress dialog with back; the request behind it
        // keeps running and its callback still updates the form.
        spotsDialog = new SpotsDialog(context);
        spotsDialog.setCancelable(true);

        // Logs one bare content view and then a second one carrying name, type and id attributes.
        Answers.getInstance().logContentView(new ContentViewEvent());

        // Page view event
        Answers.getInstance()
                .logContentView(new ContentViewEvent()
                        .putContentName("Applicaiton DashBoard")
                        .putContentType("Dashbaord")
                        .putContentId("Dashboard-100"));
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinateLayout);
        sessionManager = new SessionManager(context);
        userDetails = sessionManager.getSessionDetails();
        // Title is the company name stored in the session.
        setTitle(userDetails.get("CompanyName"));


        cvAdhaarDetails = (CardView) findViewById(R.id.cvAdhaarDetails);

        llAdhaarDetails = (LinearLayout) findViewById(R.id.llAdhaarDetails);

        Switch switchAdhaarDetails = (Switch) findViewById(R.id.switchAdhaarDetails);

        switchPersonalDetails = (Switch) findViewById(R.id.switchPersonalDetails);

        llPersonalDetails = (LinearLayout) findViewById(R.id.llPersonalDetails);

        // Every section starts collapsed; its switch, wired further down, shows and hides it.
        llPersonalDetails.setVisibility(View.GONE);

        Switch switchBankDetails = (Switch) findViewById(R.id.switchBankDetails);

        llBankDetails = (LinearLayout) findViewById(R.id.llBankDetails);

        llBankDetails.setVisibility(View.GONE);

        Switch switchPostingOrder = (Switch) findViewById(R.id.switchPostingOrder);

        llPostingOrder = (LinearLayout) findViewById(R.id.llPostingOrder);

        llPostingOrder.setVisibility(View.GONE);

        spnBranch = (Spinner) findViewById(R.id.spnBranch);

        spnClient = (Spinner) findViewById(R.id.spnClient);

        spnSite = (Spinner) findViewById(R.id.spnSite);

        // Branch choice drives the client and site spinners. Position 0 resets both to one-entry
        // placeholder lists with id "0", so later lookups by position stay in range; this also
        // runs when the branch adapter is first set. Any other position clears both spinners
        // before getClient refetches them.
        spnBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    spnClient.setAdapter(null);
                    spnSite.setAdapter(null);
                    // getClient reads the branch id from the spinner's current position, so it has
                    // to run after the selection has changed, as it does here.
                    getClient();


                } else {
                    list_clientId.clear();
                    list_clientName.clear();
                    list_siteId.clear();
                    list_siteName.clear();
                    list_clientName.add("Please Select Branch");
                    list_clientId.add("0");
                    list_siteName.add("Please Select Branch and Client");
                    list_siteId.add("0");

                    CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(DashboardActivity.this, list_clientName, 0);
                    spnClient.setAdapter(customSpinnerAdapter);
                    spnClient.setSelection(0);

                    CustomSpinnerAdapter customSpinnerAdapter1 = new CustomSpinnerAdapter(DashboardActivity.this, list_siteName, 0);
                    spnSite.setAdapter(customSpinnerAdapter1);
                    spnSite.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // A chosen client refetches sites; position 0, including the selection getClient makes
        // after loading clients, leaves only the "Please Select Client" placeholder with id "0".
        spnClient.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    spnSite.setAdapter(null);
                    getSite();

                } else {
                    list_siteId.clear();
                    list_siteName.clear();
                    list_siteName.add("Please Select Client");
                    list_siteId.add("0");
                    CustomSpinnerAdapter customSpinnerAdapter1 = new CustomSpinnerAdapter(DashboardActivity.this, list_siteName, 0);
                    spnSite.setAdapter(customSpinnerAdapter1);
                    spnSite.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        EditText edtRegistrationDate = (EditText) findViewById(R.id.edtRegistrationDate);

        // Seeds the date picker with today and formats today's date for the registration field.
        // The registration field is display only: it is disabled and getParams does not read it.
        final Calendar currDt = Calendar.getInstance();
        y = currDt.get(Calendar.YEAR);
        m = currDt.get(Calendar.MONTH);
        d = currDt.get(Calendar.DAY_OF_MONTH);

        int currentMonth = m + 1;

        if (currentMonth <= 9) {
            String currentmonth = "0" + currentMonth;
            showsdate = d + "-" + (currentmonth) + "-" + y;
        } else {
            showsdate = d + "-" + (currentMonth) + "-" + y;
        }
        edtRegistrationDate.setText(showsdate);
        edtRegistrationDate.setEnabled(false);

        edtFirstName = (EditText) findViewById(R.id.edtFirstName);
        edtFirstNameWrapper = (TextInputLayout)findViewById(R.id.edtFirstNameWrapper);
        edtEffectDate = (EditText) findViewById(R.id.edtEffectDate);
        edtEffectDateWrapper = (TextInputLayout)findViewById(R.id.edtEffectDateWrapper);
        // Shows or clears the first-name error as the user types; the save handler sets the same
        // error when the field is blank.
        edtFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString().trim().isEmpty()){
                    edtFirstNameWrapper.setErrorEnabled(true);
                    edtFirstNameWrapper.setError("Please Enter First Name");
                }
                else {
                    edtFirstNameWrapper.setErrorEnabled(false);
                }
            }
        });
        edtMiddleName = (EditText) findViewById(R.id.edtMiddleName);

        edtLastName = (EditText) findViewById(R.id.edtLastName);

        spnGender = (Spinner) findViewById(R.id.spnGender);

        edtFatherName = (EditText) findViewById(R.id.edtFatherName);

        edtMobileno = (EditText) findViewById(R.id.edtMobileno);

        edtMobilenoWrapper = (TextInputLayout)findViewById(R.id.edtMobilenoWrapper);


        edtJoiningDateWrapper = (TextInputLayout)findViewById(R.id.edtJoiningDateWrapper);
        edtJoiningDate = (EditText) findViewById(R.id.edtJoiningDate);
        // Opens the shared date dialog on the first touch. DATETYPE has to be set before
        // showDialog so pickerListener knows which field to fill; returning false lets the touch
        // reach the EditText as usual.
        edtJoiningDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        DATETYPE = "JoiningDate";
                        showDialog(1111);
                        break;
                }
                return false;
            }
        });
        // Effect date goes through the same dialog; pickerListener passes it to verifyEffectDate
        // instead of writing it straight away.
        edtEffectDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        DATETYPE = "EffectDate";
                        showDialog(1111);
                        break;
                }
                return false;
            }
        });

        edtBirthDateWrapper = (TextInputLayout)findViewById(R.id.edtBirthDateWrapper);
        edtBirthDate = (EditText) findViewById(R.id.edtBirthDate);
        edtBirthDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        DATETYPE ="BirthDate";
                        showDialog(1111);
                        break;
                }
                return false;
            }
        });

        spnMotherTongue = (Spinner) findViewById(R.id.spnMotherTongue);

        spnPaymentMode = (Spinner) findViewById(R.id.spnPaymentMode);

        spnBankName = (Spinner) findViewById(R.id.spnBankName);

        txtBankBranchName = (TextView)findViewById(R.id.txtBankBranchName);

        txtIfsCode = (TextView)findViewById(R.id.txtIfsCode);

        edtBankAccountNumberPasswordWrapper = (TextInputLayout)findViewById(R.id.edtBankAccountNumberPasswordWrapper);

        edtBankAccountNumberPassword = (EditText)findViewById(R.id.edtBankAccountNumberPassword);

        edtBankAccountNumberWrapper = (TextInputLayout)findViewById(R.id.edtBankAccountNumberWrapper);

        edtBankAccountNumber = (EditText)findViewById(R.id.edtBankAccountNumber);

        edtEsicNo = (EditText)findViewById(R.id.edtEsicNo);

        edtPf = (EditText)findViewById(R.id.edtPf);

        edtUanNo = (EditText)findViewById(R.id.edtUanNo);

        chkExistingEsic = (CheckBox)findViewById(R.id.chkExistingEsic);

        chkExistingPf = (CheckBox)findViewById(R.id.chkExistingPf);

        txtIfsCode = (TextView) findViewById(R.id.txtIfsCode);
        // Either account field changing clears the mismatch error that the save handler puts on
        // both fields.
        edtBankAccountNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                edtBankAccountNumberWrapper.setErrorEnabled(false);
                edtBankAccountNumberPasswordWrapper.setErrorEnabled(false);

            }
        });
        edtBankAccountNumberPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                edtBankAccountNumberWrapper.setErrorEnabled(false);
                edtBankAccountNumberPasswordWrapper.setErrorEnabled(false);
            }
        });

        // Changing the bank clears the branch and IFSC shown for the previous bank. For a real
        // bank, the branch list is loaded using the bank id at the same position; position 0 is
        // the placeholder with id "0" and starts no load.
        spnBankName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                txtBankBranchName.setText("");
                txtIfsCode.setText("");
                if (position != 0) {
                    getBankBranchNameAndSetAdapter(list_BankMasterID.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Builds a new searchable dialog each time. Typed text filters customBankBranchAdapter;
        // when no bank has been chosen yet the adapter is null and the list is empty. Picking a
        // row is handled in MyCustomBranchAdapter.getView.
        txtBankBranchName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBankBranch = new Dialog(context);
                dialogBankBranch.setContentView(R.layout.dialog_add_bank_branch);
                dialogBankBranch.setCancelable(true);
                dialogBankBranch.setTitle("Select Bank Branch");
                final ImageView imgClose = (ImageView) dialogBankBranch.findViewById(R.id.imageView_close_reliever);
                EditText edt_search_bankBranch = (EditText) dialogBankBranch.findViewById(R.id.edt_search_reliever);
                ListView listViewBankBranch = (ListView) dialogBankBranch.findViewById(R.id.list_reliever);
                edt_search_bankBranch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (customBankBranchAdapter != null) {
                            customBankBranchAdapter.getFilter().filter(editable.toString());
                        }
                    }
                });
                imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogBankBranch.dismiss();
                    }
                });
                listViewBankBranch.setAdapter(customBankBranchAdapter);
                dialogBankBranch.show();
            }
        });

        spnDesignation = (TextView) findViewById(R.id.spnDesignation);

        // The designation field is a TextView that opens a searchable dialog; the chosen name and
        // index come back through the listener bound in the combo load.
        spnDesignation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerDialog.showSpinerDialog();
            }
        });

        spnMaritalStatus = (Spinner) findViewById(R.id.spnMaritalStatus);

        Switch switchLocalAddressDetails = (Switch) findViewById(R.id.switchLocalAddressDetails);

        llLocalAddressDetails = (LinearLayout) findViewById(R.id.llLocalAddressDetails);

        llLocalAddressDetails.setVisibility(View.GONE);

        edtAddress1Local = (EditText) findViewById(R.id.edtAddress1Local);

        edtAddress2Local = (EditText) findViewById(R.id.edtAddress2Local);

        spnStateLocal = (Spinner) findViewById(R.id.spnStateLocal);

        // Listeners here and below refer to spnDistrictLocal, spnTalukaLocal and chkSameAs, which
        // are assigned later in onCreate; that works because the callbacks only run after onCreate
        // has finished. A real state choice resets district and taluka and reloads the districts
        // for that state.
        spnStateLocal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                if (position != 0) {

                    spnDistrictLocal.setSelection(0);
                    spnTalukaLocal.setSelection(0);
                    getDistrictDetailsAndsetdapter("localAdapater");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnDistrictLocal = (Spinner) findViewById(R.id.spnDistrictLocal);

        // A real district choice loads its talukas; position 0 leaves the current taluka list as
        // it is.
        spnDistrictLocal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    getTTalukaDetailsAndsetdapter("localAdapater");

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnTalukaLocal = (Spinner) findViewById(R.id.spnTalukaLocal);

        edtCityLocal = (EditText) findViewById(R.id.edtCityLocal);

        edtPincodeLocal = (EditText) findViewById(R.id.edtPincodeLocal);

        edtPincodeLocalWrapper = (TextInputLayout)findViewById(R.id.edtPincodeLocalWrapper);

        edtpoliceStationLocal = (EditText) findViewById(R.id.edtpoliceStationLocal);

        edtPostOfficeLocal = (EditText) findViewById(R.id.edtPostOfficeLocal);

        edtSinceResidanceDateLocal = (EditText) findViewById(R.id.edtSinceResidanceDateLocal);
        // The since-residing date uses the same dialog and is written without a server check.
        edtSinceResidanceDateLocal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        DATETYPE ="SinceResidanceDate";
                        showDialog(1111);
                        break;
                }
                return false;
            }
        });

        Switch switchNativeAddressDetails = (Switch) findViewById(R.id.switchNativeAddressDetails);

        llNativeAddressDetails = (LinearLayout) findViewById(R.id.llNativeAddressDetails);

        llNativeAddressDetails.setVisibility(View.GONE);

        edtAddress1Native = (EditText) findViewById(R.id.edtAddress1Native);

        edtAddress2Native = (EditText) findViewById(R.id.edtAddress2Native);

        spnStateNative = (Spinner) findViewById(R.id.spnStateNative);

        spnDistrictNative = (Spinner) findViewById(R.id.spnDistrictNative);

        spnTalukaNative = (Spinner) findViewById(R.id.spnTalukaNative);

        // Same cascade for the native address, except that when "same as local" is checked the
        // district and taluka are not reset, so the copied choices can be reapplied once the
        // district and taluka lists arrive.
        spnStateNative.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                if (position != 0) {

                    if (!chkSameAs.isChecked()) {
                        spnDistrictNative.setSelection(0);
                        spnTalukaNative.setSelection(0);
                    }
                    getDistrictDetailsAndsetdapter("nativeAdapater");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Reloads native talukas for the chosen district; with "same as local" checked the taluka
        // response copies the local taluka position.
        spnDistrictNative.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    getTTalukaDetailsAndsetdapter("nativeAdapater");

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        chkSameAs = (CheckBox) findViewById(R.id.chkSameAs);

        edtCityNative = (EditText) findViewById(R.id.edtCityNative);

        edtPincodeNative = (EditText) findViewById(R.id.edtPincodeNative);

        edtPincodeNativeWrapper = (TextInputLayout)findViewById(R.id.edtPincodeNativeWrapper);

        edtpoliceStationNative = (EditText) findViewById(R.id.edtpoliceStationNative);

        edtPostOfficeNative = (EditText) findViewById(R.id.edtPostOfficeNative);

        edtContactPersonNative = (EditText) findViewById(R.id.edtContactPersonNative);

        edtContactPersonMobileNoNative = (EditText) findViewById(R.id.edtContactPersonMobileNoNative);

        // Checking copies every local text field and spinner position into the native section. The
        // state copy fires the native state listener, which reloads districts; the district and
        // taluka responses then copy the local positions again against the freshly loaded lists.
        // Unchecking clears all native fields, including the contact person and contact number,
        // which checking leaves as they are.
        chkSameAs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {

                    edtAddress1Native.setText(edtAddress1Local.getText().toString());
                    edtAddress2Native.setText(edtAddress2Local.getText().toString());
                    spnStateNative.setSelection(spnStateLocal.getSelectedItemPosition());
                    spnDistrictNative.setSelection(spnDistrictLocal.getSelectedItemPosition());
                    spnTalukaNative.setSelection(spnTalukaLocal.getSelectedItemPosition());
                    edtCityNative.setText(edtCityLocal.getText().toString());
                    edtPincodeNative.setText(edtPincodeLocal.getText().toString());
                    edtpoliceStationNative.setText(edtpoliceStationLocal.getText().toString());
                    edtPostOfficeNative.setText(edtPostOfficeLocal.getText().toString());
                } else {
                    edtAddress1Native.setText("");
                    edtAddress2Native.setText("");
                    spnStateNative.setSelection(0);

                    if (spnDistrictNative.getSelectedItemPosition() != 0) {
                        spnDistrictNative.setSelection(0);
                    }
                    if (spnTalukaNative.getSelectedItemPosition() != 0) {
                        spnTalukaNative.setSelection(0);
                    }

                    edtCityNative.setText("");
                    edtPincodeNative.setText("");
                    edtpoliceStationNative.setText("");
                    edtPostOfficeNative.setText("");
                    edtContactPersonNative.setText("");
                    edtContactPersonMobileNoNative.setText("");
                }
            }
        });

        Switch switchPersonalAttachment = (Switch) findViewById(R.id.switchPersonalAttachment);

        llPersonalAttachment = (LinearLayout) findViewById(R.id.llPersonalAttachment);

        llPersonalAttachment.setVisibility(View.GONE);

        llPhoto = (LinearLayout) findViewById(R.id.llPhoto);

        llSignature = (LinearLayout) findViewById(R.id.llSignature);

        llLeftThumb = (LinearLayout) findViewById(R.id.llLeftThumb);

        llRightThumb = (LinearLayout) findViewById(R.id.llRightThumb);

        Button btnPhoto = (Button) findViewById(R.id.btnPhoto);

        Button btnSignature = (Button) findViewById(R.id.btnSignature);

        Button btnLeftThumb = (Button) findViewById(R.id.btnLefftThumb);

        Button btnRightThumb = (Button) findViewById(R.id.btnRightThumb);

        // The four buttons forward to their row's click handler so both paths share one setup.
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llPhoto.performClick();
            }
        });

        btnSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llSignature.performClick();
            }
        });

        btnLeftThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llLeftThumb.performClick();
            }
        });
        btnRightThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llRightThumb.performClick();
            }
        });

        imgRightThumbAttachments = (ImageView) findViewById(R.id.imgRigthThumbAttachments);

        imgLeftThumbAttachments = (ImageView) findViewById(R.id.imgLeftThumbAttachments);

        imgPhotoAttachments = (ImageView) findViewById(R.id.imgPhotoAttachments);

        imgSignatureAttachments = (ImageView) findViewById(R.id.imgSignatureAttachments);

        txtPhoto = (TextView) findViewById(R.id.txtPhoto);

        txtLeftThumb = (TextView) findViewById(R.id.txtLeftThumb);

        txtRightThumb = (TextView) findViewById(R.id.txtRoghtThumb);

        txtSignature = (TextView) findViewById(R.id.txtSignature);

        // Account Verification (Aadhaar) Details...

        imgAdhaarProfilePic = (ImageView)findViewById(R.id.imgAdhaarProfilePic);

        edtAdhaarName = (EditText) findViewById(R.id.edtAdhaarUserName);

        edtAdhaarDOB = (EditText) findViewById(R.id.edtAdhaarDOB);

        edtAdhaarGender = (EditText) findViewById(R.id.edtAdhaarGender);

        edtAdhaarAddress = (EditText) findViewById(R.id.edtAdhaarAddress);

        edtAdhaarNo = (EditText) findViewById(R.id.edtAdhaarNo);

        edtAdhaarFatherName = (EditText)findViewById(R.id.edtAdhaarFatherName);

        ADHAAR_RESPONSE = userDetails.get(SessionManager.KEY_ADHAAR_RESPONSE);

        // A stored Aadhaar response sends startup through CheckEmpAadharExist, which loads the
        // dropdowns only if the employee is not yet registered. Without one, the dropdowns load at
        // once.
        if (!ADHAAR_RESPONSE.equals("")) {

            cvAdhaarDetails.setVisibility(View.VISIBLE);

            try {
                JSONObject obj = new JSONObject(ADHAAR_RESPONSE);
                // Only the number is read here; the rest of the JSON is parsed after the server
                // confirms that no employee with this number exists.
                ADHAAR_NO = obj.getString("Aadhar_Id");

                new CheckEmpAadharExist().execute(ADHAAR_NO);

            } catch (Exception e) {
                Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
            }

        } else {
            cvAdhaarDetails.setVisibility(View.GONE);
            cvAdhaarDetails.setVisibility(View.GONE);
             if (!((Activity) context).isFinishing()) {

                 try {
                     getAllComboDetailsFromServer();
                 }
                 catch (Exception e){}

            }
        }


        // Personal Attachment

        llPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onClick(View view) {

                // Starting a new pick clears the old file name and preview first, so a cancelled
                // pick leaves the slot empty. DOCUMENTTYPE tells selectImage which options to show
                // and tells the upload which slot to fill.
                PERSONAL_ATTACHMENT_IMAGE_NAME = "";
                txtPhoto.setText("Upload Photo");
                imgPhotoAttachments.setVisibility(View.GONE);
                DOCUMENTTYPE = TAG_PHOTO;
                selectImage("personalAttahments");
            }
        });

        // Signature slot: selectImage adds a "Take Signature" option for this tag.
        llSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onClick(View view) {
                PERSONAL_ATTACHMENT_SIGNATURE_NAME = "";
                txtSignature.setText("Upload Signature");
                imgSignatureAttachments.setVisibility(View.GONE);
                DOCUMENTTYPE = TAG_SIGNATURE;
                selectImage("personalAttahments");
            }
        });

        // Left thumb slot: selectImage adds "Capture FingerPrint", which opens the fingerprint
        // screen with LEFT_THUMB_ACTIVITY.
        llLeftThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onClick(View view) {
                PERSONAL_ATTACHMENT_LEFT_THUMB_NAME = "";
                txtLeftThumb.setText("Upload Left Thumb");
                imgLeftThumbAttachments.setVisibility(View.GONE);
                DOCUMENTTYPE = TAG_LEFT_THUMB;
                selectImage("personalAttahments");
            }
        });

        // Right thumb slot: the fingerprint capture for this tag returns under
        // RIGHT_THUMB_ACTIVITY.
        llRightThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onClick(View view) {
                PERSONAL_ATTACHMENT_RIGHT_THUMB_NAME = "";
                txtRightThumb.setText("Upload Right Thumb");
                imgRightThumbAttachments.setVisibility(View.GONE);
                DOCUMENTTYPE = TAG_RIGHT_THUMB;
                selectImage("personalAttahments");
            }
        });

        switchAdditionalAttachment = (Switch) findViewById(R.id.switchAdditionalAttachment);

        llAdditionalAttachment = (LinearLayout) findViewById(R.id.llAdditionalAttachment);

        llAdditionalAttachment.setVisibility(View.GONE);

        recyclerview_AdditionalAttachments = (RecyclerView) findViewById(R.id.recyclerview_attachments);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        recyclerview_AdditionalAttachments.setLayoutManager(layoutManager);

        recyclerview_AdditionalAttachments.setNestedScrollingEnabled(true);

        ImageButton imgAddAttachment = (ImageButton) findViewById(R.id.imgAddAttachment);

        spnAttachemnts = (Spinner) findViewById(R.id.spnAttachemnts);


        // Marks the document chosen in the spinner as added. Spinner position p maps to
        // list_documentId, list_folderName and list_documentName at p but to attachment p - 1,
        // since only the spinner lists have a placeholder. The entry is rebuilt with status "true"
        // and keeps its file name, default flag, number and bitmap, so a document removed and
        // added again comes back with its earlier upload.
        imgAddAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The size test covers the time before the combo load, when the attachment list is
                // still empty.
                if (spnAttachemnts.getSelectedItemPosition() != 0 && list_AdditionalAttachments.size() != 0) {

                    try {
                        if (list_AdditionalAttachments.get(spnAttachemnts.getSelectedItemPosition() - 1).getDocumentStatus().equals("false")) {

                            AdditionalAttachments set_additionalAttachments = new AdditionalAttachments(String.valueOf(list_documentId.get(spnAttachemnts.getSelectedItemPosition())), list_folderName.get(spnAttachemnts.getSelectedItemPosition()), list_documentName.get(spnAttachemnts.getSelectedItemPosition()), "true", list_AdditionalAttachments.get(spnAttachemnts.getSelectedItemPosition() - 1).getReturnFileName(), list_AdditionalAttachments.get(spnAttachemnts.getSelectedItemPosition() - 1).getIsDefaultDocument(),
                                    list_AdditionalAttachments.get(spnAttachemnts.getSelectedItemPosition() - 1).getDocumentNo(), list_AdditionalAttachments.get(spnAttachemnts.getSelectedItemPosition() - 1).getBitmap());

                            list_AdditionalAttachments.set(spnAttachemnts.getSelectedItemPosition() - 1, set_additionalAttachments);

                            adapter.notifyItemChanged(spnAttachemnts.getSelectedItemPosition());
                            adapter.notifyDataSetChanged();

                        } else {
                            Snackbar.make(coordinatorLayout, "Document already added", Snackbar.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Snackbar.make(coordinatorLayout, "Plese select Attachment", Snackbar.LENGTH_SHORT).show();
                }

            }
        });

        // Each section switch only toggles its layout. Setting a switch off and on again, as the
        // save handler does, fires this listener twice and leaves the section open.
        switchAdhaarDetails.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    llAdhaarDetails.setVisibility(View.VISIBLE);
                } else {
                    llAdhaarDetails.setVisibility(View.GONE);
                }
            }
        });

        switchPersonalDetails.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    llPersonalDetails.setVisibility(View.VISIBLE);
                } else {
                    llPersonalDetails.setVisibility(View.GONE);
                }
            }
        });

        switchBankDetails.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    llBankDetails.setVisibility(View.VISIBLE);

                } else {
                    llBankDetails.setVisibility(View.GONE);

                }
            }
        });

        switchPostingOrder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {

                    llPostingOrder.setVisibility(View.VISIBLE);

                } else {
                    llPostingOrder.setVisibility(View.GONE);

                }
            }
        });

        switchLocalAddressDetails.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    llLocalAddressDetails.setVisibility(View.VISIBLE);

                } else {
                    llLocalAddressDetails.setVisibility(View.GONE);

                }
            }
        });

        switchNativeAddressDetails.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    llNativeAddressDetails.setVisibility(View.VISIBLE);

                } else {
                    llNativeAddressDetails.setVisibility(View.GONE);

                }
            }
        });

        switchPersonalAttachment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    llPersonalAttachment.setVisibility(View.VISIBLE);

                } else {
                    llPersonalAttachment.setVisibility(View.GONE);

                }
            }
        });

        switchAdditionalAttachment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    llAdditionalAttachment.setVisibility(View.VISIBLE);

                } else {
                    llAdditionalAttachment.setVisibility(View.GONE);

                }
            }
        });


        // A session user id of "0" means nobody is signed in: the login screen opens and this
        // activity finishes. The Aadhaar check or dropdown load above has already been queued by
        // then.
        if (userDetails.get("userid").equals("0")) {
            Intent loginIntent = new Intent(context, LoginActivity.class);
            startActivity(loginIntent);
            finish();

        } else {

            //========  Check Permission =======================

            Dexter.withActivity(this)
                    .withPermissions(Manifest.permission.CAMERA,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    // Coordinates are read only when all four permissions are granted; otherwise
                    // they stay 0.0.
                    if (report.areAllPermissionsGranted()) {

                        // A non-empty allowed-providers string means at least one location
                        // provider is on. Otherwise the location settings screen opens, and this
                        // callback is the only place in this class that reads coordinates.
                        String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

                        if (provider != null && !provider.equals("")) {

                            GPSTracking gpsTracking = new GPSTracking(context);

                            LATTITUDE = gpsTracking.getLat();
                            LONGTITUDE = gpsTracking.getLng();
                            Toast.makeText(context, "Lattitude : "+LATTITUDE + " LONGTITUDE : "+LONGTITUDE,Toast.LENGTH_SHORT).show();
                        } else {
                            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(settingsIntent);
                        }
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    // Continuing the token lets the system ask for the permissions again after the
                    // toast.
                    Toast.makeText(context, "Permissions denied by user", Toast.LENGTH_SHORT).show();
                    token.continuePermissionRequest();

                }
            }).check();
        }


        //Button Save

        btnSave = (Button) findViewById(R.id.btnSave);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Disabled for the duration of the checks to block repeated taps; every failing
                // branch enables it again, and the length checks or the submit enable it on the
                // success path.
                btnSave.setEnabled(false);
                // Each save arms one submission and clears the flags and counters left by the
                // previous attempt.
                canSubmit = true;
                IsError =false;
                iii = 0;
                mainCount = 0;
                subCount = 0;

                // The first eight checks form a chain: the first failure opens its section,
                // focuses the field and stops. Only when all eight pass do the format checks,
                // attachment checks and length checks run.
                if (spnBranch.getSelectedItemPosition() == 0)
                {
                    // Turning the switch off and on forces its listener to run, so the section
                    // opens even if it was already checked; setChecked(true) alone on a checked
                    // switch fires nothing.
                    switchPersonalDetails.setChecked(false);
                    switchPersonalDetails.setChecked(true);
                    switchPersonalDetails.clearFocus();
                    spnBranch.setFocusable(true);
                    spnBranch.setFocusableInTouchMode(true);
                    spnBranch.requestFocus();
                    spnBranch.requestFocusFromTouch();
                    // performClick opens the branch dropdown so the user can choose at once.
                    spnBranch.performClick();

                    IsError = true;
                    Snackbar.make(coordinatorLayout,"Please select Branch",Snackbar.LENGTH_SHORT).show();
                    btnSave.setEnabled(true);
                }
                else if (edtFirstName.getText().toString().trim().equals(""))
                {
                    switchPersonalDetails.setChecked(false);
                    switchPersonalDetails.setChecked(true);
                    switchPersonalDetails.clearFocus();
                    edtFirstName.setFocusable(true);
                    edtFirstName.setFocusableInTouchMode(true);
                    edtFirstName.requestFocus();
                    edtFirstName.requestFocusFromTouch();
                    edtFirstNameWrapper.setErrorEnabled(true);
                    edtFirstNameWrapper.setError("Please Enter First Name");
                    IsError = true;
                    btnSave.setEnabled(true);

                }

                else if (spnGender.getSelectedItemPosition() == 0)
                {
                    switchPersonalDetails.setChecked(false);
                    switchPersonalDetails.setChecked(true);
                    switchPersonalDetails.clearFocus();
                    spnGender.setFocusable(true);
                    spnGender.setFocusableInTouchMode(true);
                    spnGender.requestFocus();
                    spnGender.requestFocusFromTouch();
                    spnGender.performClick();
                    IsError = true;
                    btnSave.setEnabled(true);
                    Snackbar.make(coordinatorLayout,"Please select Gender",Snackbar.LENGTH_SHORT).show();

                }
                else if (edtMobileno.getText().toString().trim().equals("")) {

                    switchPersonalDetails.setChecked(false);
                    switchPersonalDetails.setChecked(true);
                    switchPersonalDetails.clearFocus();
                    edtMobileno.setFocusable(true);
                    edtMobileno.setFocusableInTouchMode(true);
                    edtMobileno.requestFocus();
                    edtMobileno.requestFocusFromTouch();
                    edtMobilenoWrapper.setErrorEnabled(true);
                    edtMobilenoWrapper.setError("Please Enter Mobile Number");
                    IsError = true;
                    btnSave.setEnabled(true);
                } else if (edtJoiningDate.getText().toString().trim().equals("")) {

                    switchPersonalDetails.setChecked(false);
                    switchPersonalDetails.setChecked(true);
                    switchPersonalDetails.clearFocus();
                    edtJoiningDate.setFocusable(true);
                    edtJoiningDate.setFocusableInTouchMode(true);
                    edtJoiningDate.requestFocus();
                    edtJoiningDate.requestFocusFromTouch();
                    edtJoiningDateWrapper.setErrorEnabled(true);
                    edtJoiningDateWrapper.setError("Please Enter Joining Date");
                    IsError = true;
                    btnSave.setEnabled(true);
                } else if (edtBirthDate.getText().toString().trim().equals("")) {

                    switchPersonalDetails.setChecked(false);
                    switchPersonalDetails.setChecked(true);
                    switchPersonalDetails.clearFocus();
                    edtBirthDate.setFocusable(true);
                    edtBirthDate.setFocusableInTouchMode(true);
                    edtBirthDate.requestFocus();
                    edtBirthDate.requestFocusFromTouch();
                    edtBirthDateWrapper.setErrorEnabled(true);
                    edtBirthDateWrapper.setError("Please Enter Birth Date");
                    IsError = true;
                    btnSave.setEnabled(true);
                }

                else if (spnDesignation.getText().toString().trim().equals("") || spnDesignation.getText().toString().trim().equals("Select Designation"))
                {
                    switchPersonalDetails.setChecked(false);
                    switchPersonalDetails.setChecked(true);
                    switchPersonalDetails.clearFocus();
                    spnDesignation.setFocusable(true);
                    spnDesignation.setFocusableInTouchMode(true);
                    spnDesignation.requestFocus();
                    spnDesignation.requestFocusFromTouch();
                    spnDesignation.performClick();
                    IsError = true;
                    btnSave.setEnabled(true);
                    Snackbar.make(coordinatorLayout,"Please select Designation",Snackbar.LENGTH_SHORT).show();
                }

                else if (!edtBankAccountNumber.getText().toString().trim().contentEquals(edtBankAccountNumberPassword.getText().toString().trim())){
                    switchBankDetails.setChecked(false);
                    switchBankDetails.setChecked(true);
                    switchBankDetails.clearFocus();
                    edtBankAccountNumber.setFocusable(true);
                    edtBankAccountNumber.setFocusableInTouchMode(true);
                    edtBankAccountNumber.requestFocus();
                    edtBankAccountNumber.requestFocusFromTouch();
                    IsError=true;
                    btnSave.setEnabled(true);
                    edtBankAccountNumberWrapper.setErrorEnabled(true);
                    edtBankAccountNumberPasswordWrapper.setErrorEnabled(true);
                    edtBankAccountNumberWrapper.setError("Bank Account Number mismatch");
                    edtBankAccountNumberPasswordWrapper.setError("Bank Account Number mismatch");

                }
                else {

                    // Unlike the chain above, these three checks all run and each can set IsError.
                    // The mobile number has to be exactly 10 characters after trimming, so "12345"
                    // fails; the empty case was already caught above.
                    if (edtMobileno.getText().toString().trim().length() != 10 && !edtMobileno.getText().toString().trim().equals(""))
                    {
                        IsError = true;
                        edtMobilenoWrapper.setErrorEnabled(true);
                        edtMobilenoWrapper.setError("Invalid Mobile no");
                        btnSave.setEnabled(true);
                    }
                    else
                    {
                        edtMobilenoWrapper.setErrorEnabled(false);

                    }

                    // Pincodes may be empty; otherwise their length, counted without trimming, has
                    // to be exactly 6, so "12345" fails.
                    if (edtPincodeLocal.getText().toString().length() != 6 && !edtPincodeLocal.getText().toString().equals(""))
                    {
                        IsError = true;
                        edtPincodeLocalWrapper.setErrorEnabled(true);
                        edtPincodeLocalWrapper.setError("Invalid Pincode no");
                        btnSave.setEnabled(true);
                    }
                    else
                    {
                        edtPincodeLocalWrapper.setErrorEnabled(false);
                    }
                    if (edtPincodeNative.getText().toString().length() != 6 && !edtPincodeNative.getText().toString().equals(""))
                    {
                        IsError = true;
                        edtPincodeNativeWrapper.setErrorEnabled(true);
                        edtPincodeNativeWrapper.setError("Invalid Pincode no");
                        btnSave.setEnabled(true);
                    }
                    else
                    {
                        edtPincodeNativeWrapper.setErrorEnabled(false);
                    }


                    // Redraws the rows from the list. Numbers typed into a row reach the list only
                    // when that row's number field changes focus, so the checks below see what was
                    // stored then.
                    adapter.notifyDataSetChanged();

                    for (int i = 0; i < (list_AdditionalAttachments).size(); i++) {

                        // An added document with no returned file name has not been uploaded yet.
                        // Each one sets IsError and reopens the attachment section; the loop does
                        // not stop, so several missing files give several toasts.
                        if (list_AdditionalAttachments.get(i).getDocumentStatus().equals("true") && list_AdditionalAttachments.get(i).getReturnFileName().equals("")) {
                            IsError = true;
                            Toast.makeText(context, "Please Attach Additional Document", Toast.LENGTH_SHORT).show();
                            btnSave.setEnabled(true);

                            switchAdditionalAttachment.setChecked(false);
                            switchAdditionalAttachment.setChecked(true);
                            switchAdditionalAttachment.clearFocus();

                            Log.d(TAG, list_AdditionalAttachments.get(i).getDocumentName() + " Document No not added ");
                        }

                    }

                    // Fresh flags for this save. Example: five documents with two added give
                    // mainCount 2; the form is sent once the checks for those two have both set
                    // their flags to true, making subCount 2.
                    lengthMatches = new Boolean[list_AdditionalAttachments.size()];

                    for (int z = 0; z < list_AdditionalAttachments.size(); z++) {
                        lengthMatches[z] = false;

                        if (list_AdditionalAttachments.get(z).getDocumentStatus().equals("true")) {
                            mainCount++;
                        }
                    }
                    // Upload checks start only when every validation above passed. Each added
                    // document starts its own getLengthCheck, passing the length of its document
                    // number, its master id, its name and its index in the list. Because iii is
                    // reset to 0 just before this loop, the condition on iii is always met here.
                    if (!IsError) {
                        documentLengths = new String[list_AdditionalAttachments.size()];
                        valCount = 0;
                        for (int j = 0; j < list_AdditionalAttachments.size(); j++) {
                            valCount++;

                            if (list_AdditionalAttachments.get(j).getDocumentStatus().equals("true") && iii == 0) {

                                new getLengthCheck().execute(String.valueOf((list_AdditionalAttachments.get(j).getDocumentNo().length())).trim(), list_AdditionalAttachments.get(j).getDocumentMasterid(), list_AdditionalAttachments.get(j).getDocumentName(), String.valueOf(j));
                            }
                        }
                        // With no document added there is no check to wait for.
                        if (mainCount == 0) {
                            SendEmployeeDetailsToServerPOST();
                            btnSave.setEnabled(true);
                        }
                    } else {
                        // At least one check above failed, so no length checks start.
                        Toast.makeText(context, "Fail", Toast.LENGTH_SHORT).show();
                        btnSave.setEnabled(true);
                    }
                }

            }
        });

        //======== Log Aadhaar response status to Answers
        if (!userDetails.get(SessionManager.KEY_ADHAAR_RESPONSE).equals("") && userDetails.get(SessionManager.KEY_ADHAAR_STATUS).equals("success")) {
            // Logs two custom events when the session holds a non-empty Aadhaar response whose
            // status is "success"; an error shows its text as a toast. The values come from the
            // session map read at the top of onCreate.
            try {
                Answers.getInstance().logCustom(new CustomEvent("Aadhaar Response - D"));

                Answers.getInstance().logCustom(new CustomEvent("Aadhaar Response Status = D")
                        .putCustomAttribute("Aadhaar Staus", userDetails.get(SessionManager.KEY_ADHAAR_STATUS)));
            }
            catch (Exception e){
                e.printStackTrace();
                Toast.makeText(context,e.toString(),Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Submits the whole onboarding form as one POST. It only runs while canSubmit is true, and it
     * clears canSubmit at once, so a second tap cannot queue a second request. The form's values
     * are read later, when Volley builds the request body in getParams, not at the time of this
     * call.
     */
    private void SendEmployeeDetailsToServerPOST() {

        // Guard against double submission. Once canSubmit is false, this method does nothing but
        // re-enable the save button until canSubmit is set true again.
        if(canSubmit){
            canSubmit=false;
            // The progress dialog stays up until the listeners below hide it when a reply or error
            // arrives.
            showdialog();

            // Form-encoded POST; the body is the map from getParams below, with each section
            // packed as a JSON string in its own field.
            StringRequest eReq = new StringRequest(Request.Method.POST, "https://payroll-service.example/WebService.asmx/AppDashboardDataSave2", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // the server wraps the registration number in a JSON array
                    final String finalResponse = response.replace("[\"","").replace("\"]","");
                    // Example: a reply of ["A123"] is reduced to A123 by the two replacements
                    // above, and that text is what is shown as the registration number.
                    try{
                        // A reply of "0" means no registration number was issued. In that case the
                        // form is left as it is, the progress dialog is hidden and no success
                        // dialog is shown.
                        if (!finalResponse.contentEquals("0")){
                            // A registration number was issued: the form is cleared in place.
                            // Resetting a spinner that was on another position fires its listener,
                            // so the branch reset also puts back the client and site placeholders.
                            // The activity is restarted anyway when OK is pressed.
                            spnBranch.setSelection(0);

                            edtFirstName.setText("");
                            edtMiddleName.setText("");
                            edtLastName.setText("");
                            spnGender.setSelection(0);
                            edtMobileno.setText("");
                            edtFatherName.setText("");
                            edtJoiningDate.setText("");
                            edtBirthDate.setText("");
                            spnMotherTongue.setSelection(0);
                            spnPaymentMode.setSelection(0);
                            spnBankName.setSelection(0);
                            txtBankBranchName.setText("");
                            txtIfsCode.setText("");
                            edtBankAccountNumber.setText("");
                            edtBankAccountNumberPassword.setText("");


                            edtUanNo.setText("");
                            edtEsicNo.setText("");
                            edtPf.setText("");
                            chkExistingEsic.setChecked(false);
                            chkExistingPf.setChecked(false);


                            spnDesignation.setText("");
                            spnDesignationPosition=0;

                            spnMaritalStatus.setSelection(0);




                            edtAddress1Local.setText("");
                            edtAddress2Local.setText("");
                            spnStateLocal.setSelection(0);
                            spnDistrictLocal.setSelection(0);
                            spnTalukaLocal.setSelection(0);
                            edtCityLocal.setText("");
                            edtPincodeLocal.setText("");
                            edtpoliceStationLocal.setText("");
                            edtPostOfficeLocal.setText("");
                            edtSinceResidanceDateLocal.setText("");



                            edtAddress1Native.setText("");
                            edtAddress2Native.setText("");
                            spnStateNative.setSelection(0);
                            spnDistrictNative.setSelection(0);
                            spnTalukaNative.setSelection(0);
                            edtCityNative.setText("");
                            edtPincodeNative.setText("");
                            edtpoliceStationNative.setText("");
                            edtPostOfficeNative.setText("");
                            edtContactPersonNative.setText("");
                            edtContactPersonMobileNoNative.setText("");

                            PERSONAL_ATTACHMENT_SIGNATURE_NAME="";
                            PERSONAL_ATTACHMENT_LEFT_THUMB_NAME="";
                            PERSONAL_ATTACHMENT_RIGHT_THUMB_NAME="";
                            PERSONAL_ATTACHMENT_IMAGE_NAME="";

                            cvAdhaarDetails.setVisibility(View.GONE);



                            imgPhotoAttachments.setVisibility(View.GONE);
                            imgSignatureAttachments.setVisibility(View.GONE);
                            imgRightThumbAttachments.setVisibility(View.GONE);
                            imgLeftThumbAttachments.setVisibility(View.GONE);
                            txtPhoto.setText("");
                            txtSignature.setText("");
                            txtLeftThumb.setText("");
                            txtRightThumb.setText("");

                            // Clears the stored Aadhaar data so the next start of this activity
                            // does not load the same applicant.
                            sessionManager.setAadhaarDetailsResponse("","","");
                            hideDialog();

                            // Success dialog: it cannot be cancelled, so it stays until OK
                            // restarts the activity; the screenshot button can be used any number
                            // of times before that.
                            final Dialog dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.success_layout);

                            try {
                                LinearLayout llQuick = (LinearLayout) dialog.findViewById(R.id.llmain);
                                llQuick.setVisibility(View.VISIBLE);
                                Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim);
                                anim.setDuration(1000);
                                llQuick.setAnimation(anim);
                                llQuick.animate();
                                anim.start();
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }

                            TextView txtRegistrationNo =(TextView) dialog.findViewById(R.id.txtRegistrationNo);
                            Button btnok=(Button) dialog.findViewById(R.id.btnok);
                            Button btnSS=(Button) dialog.findViewById(R.id.btnSS);


                            txtRegistrationNo.setText(finalResponse);


                            // The registration number pulses without end, 600 ms each way,
                            // reversing on each repeat, until the dialog goes.
                            PulseAnimation.create().with(txtRegistrationNo)
                                    .setDuration(600)
                                    .setRepeatCount(ValueAnimator.INFINITE)
                                    .setRepeatMode(ValueAnimator.REVERSE)
                                    .start();

                            btnok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Restart this activity as a fresh instance, so every list and
                                    // flag starts over, including canSubmit if it is set on
                                    // creation.
                                    dialog.cancel();
                                    dialog.dismiss();

                                    Intent intent = new Intent(context, DashboardActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });

                            btnSS.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try{
                                        // Saves a capture of the activity's screen, including this
                                        // dialog, into a "PayrollScreenshot" folder on external
                                        // storage, named after the registration number. mkdir does
                                        // nothing if the folder exists; any failure, such as
                                        // missing storage access, is shown as a toast.
                                        String extStorageDirectory = Environment.getExternalStorageDirectory().toString() + "/PayrollScreenshot";
                                        File mkDirFile = new File(extStorageDirectory);
                                        mkDirFile.mkdir();

                                        String img = extStorageDirectory + "/" + finalResponse + ".png" ;

                                        //create bitmap screen capture
                                        Bitmap bitmap = Falcon.takeScreenshotBitmap(DashboardActivity.this);
                                        File imageFile = new File(img);
                                        FileOutputStream outputStream = new FileOutputStream(imageFile);
                                        int quality = 100;
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                                        outputStream.flush();
                                        outputStream.close();
                                        Toast.makeText(context, "Screenshot Saved Successfully", Toast.LENGTH_LONG).show();
                                    }catch (Throwable e)
                                    {
                                        e.printStackTrace();
                                        Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });



                            dialog.setCancelable(false);
                            // Stretches the dialog to the full screen width.
                            Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                            dialog.show();




                        } else {
                            hideDialog();
                        }
                    }catch (Exception e){
                        hideDialog();
                        e.printStackTrace();
                        Toast.makeText(context, "JSON RESPONSE Error " + finalResponse, Toast.LENGTH_SHORT).show();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Timeouts and network failures offer Retry, which re-arms canSubmit and sends
                    // again; the new request's getParams then reads the form as it is at that
                    // moment.
                    if(volleyError instanceof TimeoutError) {
                        if (!((Activity) context).isFinishing()){
                            try {
                                hideDialog();
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DashboardActivity.this);
                                alertDialogBuilder.setCancelable(true);
                                alertDialogBuilder.setTitle("Alert").setMessage("Request Timeout. Poor Connection.").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                    @Override
                                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                    public void onClick(DialogInterface arg0, int btn) {
                                        canSubmit = true;
                                        SendEmployeeDetailsToServerPOST();
                                    }
                                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                            }catch (Exception e){
                            }
                        }
                    } else if (volleyError instanceof ServerError){
                        // A server error only informs; canSubmit stays false, and a new tap on
                        // Save arms it again.
                        if (!((Activity) context).isFinishing()){
                            try {
                                hideDialog();
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DashboardActivity.this);
                                alertDialogBuilder.setCancelable(true);
                                alertDialogBuilder.setTitle("Alert").setMessage("Please Try Again. If problem persists, please contact Administrator.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                    public void onClick(DialogInterface arg0, int btn) {

                                        arg0.dismiss();
                                    }
                                }).show();
                            }catch (Exception e){
                            }
                        }
                    } else if (volleyError instanceof NetworkError){
                        if (!((Activity) context).isFinishing()){
                            try{
                                hideDialog();
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DashboardActivity.this);
                                alertDialogBuilder.setCancelable(true);
                                alertDialogBuilder.setTitle("Alert").setMessage("Check Network Connection and Try Again.").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                    @Override
                                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                    public void onClick(DialogInterface arg0, int btn) {
                                        canSubmit = true;
                                        SendEmployeeDetailsToServerPOST();
                                    }
                                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                            }catch (Exception e){
                            }
                        }
                    }
                    else {
                        // Any other error shows a dialog that tapping outside does not dismiss; OK
                        // calls SessionManager.clearAffinity and leaves the activity open.
                        if (!((Activity) context).isFinishing()){
                            try{
                                hideDialog();
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DashboardActivity.this);
                                alertDialogBuilder.setCancelable(false);
                                alertDialogBuilder.setTitle("Alert").setMessage(volleyError.toString() + ". Please contact Administrator.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                    public void onClick(DialogInterface arg0, int btn) {

                                        sessionManager.clearAffinity();
                                    }
                                }).show();
                            } catch (Exception e){
                            }
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this when it writes the body, on its network thread, and again
                    // for the retry set below, so each attempt reads the fields as they are then.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("inputType", "j");


                    // Personal details; the name fields pass through
                    // dbhandler.convertEncodedString before being packed.
                    Map<String, String> Pd = new HashMap<String, String>();
                    Pd.put("selectedBranchID", String.valueOf(list_branchId.get(spnBranch.getSelectedItemPosition())));
                    Pd.put("joiningDate", edtJoiningDate.getText().toString());
                    Pd.put("birthDate", edtBirthDate.getText().toString());
                    Pd.put("mobileNo", edtMobileno.getText().toString().trim());
                    Pd.put("firstName",  dbhandler.convertEncodedString(edtFirstName.getText().toString()));
                    Pd.put("middleName",  dbhandler.convertEncodedString(edtMiddleName.getText().toString()));
                    Pd.put("lastName", dbhandler.convertEncodedString(edtLastName.getText().toString()));
                    Pd.put("fatherName",  dbhandler.convertEncodedString(edtFatherName.getText().toString()));
                    Pd.put("motherTongue", "");
                    // spnDesignationPosition indexes a list without placeholder, so its default 0
                    // is the first designation; the save check makes sure a name was chosen.
                    Pd.put("designation", String.valueOf(list_designationId.get(spnDesignationPosition)));
                    // Gender position 0 is ruled out by the save check, so a real id is sent;
                    // marital status position 0 posts the placeholder id 0.
                    Pd.put("Gender", String.valueOf(list_genderId.get(spnGender.getSelectedItemPosition())));
                    Pd.put("MaritalStatus", String.valueOf(list_MartialStatusMasterID.get(spnMaritalStatus.getSelectedItemPosition())));




                    params.put("PersonalDetails", new JSONObject(Pd).toString());

                    Map<String, String> Bd = new HashMap<String, String>();

                    // Each lookup by position falls back to "0" when it throws, which happens when
                    // the spinner has no adapter and reports position -1, or when its list is
                    // shorter than the position.
                    try {
                        Bd.put("PaymentMode", String.valueOf(list_PaymentModeMasterID.get(spnPaymentMode.getSelectedItemPosition())));
                    }catch (Exception e){
                        Bd.put("PaymentMode","0");
                    }

                    try{
                        // positionBranch is 0 until a branch is picked, giving the placeholder id
                        // 0; an id that was not found gives -1 and the catch posts "0".
                        Bd.put("BankBranch", String.valueOf(list_BankBranchMasterID.get(positionBranch)));
                    }catch (Exception e){
                        Bd.put("BankBranch","0");
                    }

                    Bd.put("BankAccountNo", String.valueOf(edtBankAccountNumber.getText().toString().trim()));
                    // Checkboxes are posted as "1" or "0".
                    Bd.put("ExMemOfEsic", String.valueOf(chkExistingEsic.isChecked() ? "1" : "0"));
                    Bd.put("EsicNo", String.valueOf(edtEsicNo.getText().toString().trim()));
                    Bd.put("ExMemOfPf", String.valueOf(chkExistingPf.isChecked()? "1" : "0"));
                    Bd.put("PfNo", String.valueOf(edtPf.getText().toString().trim()));
                    Bd.put("UanNo", String.valueOf(edtUanNo.getText().toString().trim()));
                    params.put("BankDetails", new JSONObject(Bd).toString());



                    Map<String, String> LocalD = new HashMap<String, String>();
                    LocalD.put("locAddress1", dbhandler.convertEncodedString(edtAddress1Local.getText().toString()));
                    LocalD.put("locAddress2", dbhandler.convertEncodedString(edtAddress2Local.getText().toString()));

                    try{
                        // State, district and taluka ids fall back to 0 when the lookup throws,
                        // for example when a spinner has no adapter yet and reports position -1.
                        LocalD.put("locStateID", String.valueOf(list_stateId.get(spnStateLocal.getSelectedItemPosition())));

                    }catch (Exception e){
                        LocalD.put("locStateID", String.valueOf(0));
                    }

                    try {
                        LocalD.put("locDistrictID", String.valueOf(list_local_district_id.get(spnDistrictLocal.getSelectedItemPosition())));

                    } catch (Exception e) {
                        LocalD.put("locDistrictID", String.valueOf(0));
                    }

                    try {
                        LocalD.put("locTalukaID", String.valueOf(list_local_taluka_id.get(spnTalukaLocal.getSelectedItemPosition())));

                    } catch (Exception e) {
                        LocalD.put("locTalukaID", String.valueOf(0));
                    }



                    LocalD.put("locCity", dbhandler.convertEncodedString(edtCityLocal.getText().toString()));
                    LocalD.put("locPincode",edtPincodeLocal.getText().toString());
                    LocalD.put("locPoliceStation", dbhandler.convertEncodedString(edtpoliceStationLocal.getText().toString()));
                    LocalD.put("locPostOffice", edtPostOfficeLocal.getText().toString());
                    LocalD.put("locSinceResiding", edtSinceResidanceDateLocal.getText().toString());



                    params.put("LocalAddressDetails", new JSONObject(LocalD).toString());

                    Map<String, String> NativeD = new HashMap<String, String>();
                    NativeD.put("natAddress1", dbhandler.convertEncodedString(edtAddress1Native.getText().toString()));
                    NativeD.put("natAddress2", dbhandler.convertEncodedString(edtAddress2Native.getText().toString()));

                    try{NativeD.put("natStateID", String.valueOf(list_stateId.get(spnStateNative.getSelectedItemPosition())));
                    }catch (Exception e){
                        NativeD.put("natStateID", String.valueOf(0));
                    }

                    try{NativeD.put("natDistrictID", String.valueOf(list_native_district_id.get(spnDistrictNative.getSelectedItemPosition())));
                    }catch (Exception e){
                        NativeD.put("natDistrictID", String.valueOf(0));
                    }

                    try{NativeD.put("natTalukaID", String.valueOf(list_native_taluka_id.get(spnTalukaNative.getSelectedItemPosition())));
                    }catch (Exception e){
                        NativeD.put("natTalukaID", String.valueOf(0));

                    }

                    NativeD.put("natCity", dbhandler.convertEncodedString(edtCityNative.getText().toString()));
                    NativeD.put("natPincode", edtPincodeNative.getText().toString());
                    NativeD.put("natPoliceStation", dbhandler.convertEncodedString(edtpoliceStationNative.getText().toString()));
                    NativeD.put("natPostOffice", edtPostOfficeNative.getText().toString());
                    NativeD.put("natContactPerson", dbhandler.convertEncodedString(edtContactPersonNative.getText().toString()));
                    NativeD.put("natContactNo", edtContactPersonMobileNoNative.getText().toString());

                    params.put("NativeAddressDetails", new JSONObject(NativeD).toString());


                    Map<String, String> PersonalAttachmentd = new HashMap<String, String>();
                    // Each name is empty until its upload succeeds, so missing personal
                    // attachments are posted as empty strings.
                    PersonalAttachmentd.put("photo", PERSONAL_ATTACHMENT_IMAGE_NAME);
                    PersonalAttachmentd.put("sign", PERSONAL_ATTACHMENT_SIGNATURE_NAME);
                    PersonalAttachmentd.put("leftThumb", PERSONAL_ATTACHMENT_LEFT_THUMB_NAME);
                    PersonalAttachmentd.put("rightThumb", PERSONAL_ATTACHMENT_RIGHT_THUMB_NAME);
                    PersonalAttachmentd.put("BinaryStringLeft", BINARYSTRING_LEFT);
                    PersonalAttachmentd.put("BinaryStringRight", BINARYSTRING_RIGHT);
                    params.put("PersonalAttachment", new JSONObject(PersonalAttachmentd).toString());

                    // Posted as Double text, "0.0" when no location was read.
                    params.put("LATTITUDE", String.valueOf(LATTITUDE));
                    params.put("LONGTITUDE", String.valueOf(LONGTITUDE));

                    // selected documents as "masterId:fileName:documentNo," entries
                    StringBuilder AdditionalFinalD=new StringBuilder();
                    // Example: two added documents with ids 5 and 7 give "5:a.pdf:1234,7:b.jpg:,";
                    // a document without a number leaves its last part empty, and the final comma
                    // is kept.
                    for(int i=0;i<list_AdditionalAttachments.size();i++){
                        if(list_AdditionalAttachments.get(i).getDocumentStatus().equals("true")){
                            AdditionalFinalD.append(list_AdditionalAttachments.get(i).getDocumentMasterid());
                            AdditionalFinalD.append(":");
                            AdditionalFinalD.append(list_AdditionalAttachments.get(i).getReturnFileName());
                            AdditionalFinalD.append(":");
                            AdditionalFinalD.append(list_AdditionalAttachments.get(i).getDocumentNo());
                            AdditionalFinalD.append(",");
                        }
                    }

                    params.put("additionalAttVal",AdditionalFinalD.toString());
                    // The user id and company database come from the session map read in onCreate.
                    params.put("userID", userDetails.get("userid"));
                    params.put("DBName", userDetails.get("compnayDatabase"));
                    params.put("adhaarJSON", ADHAAR_RESPONSE);

                    if(edtEffectDate.getText().toString().trim().contentEquals("")){
                        params.put("postingOrderEffectDate", "");
                    }else{
                        params.put("postingOrderEffectDate", edtEffectDate.getText().toString().trim());
                    }

                    try {
                        // Client and site are optional: position 0 posts an empty string, and so
                        // does a failed lookup, such as position -1 when the spinner has no
                        // adapter yet.
                        if(spnClient.getSelectedItemPosition()==0){
                            params.put("selectedClientID", "");
                        }else{
                            params.put("selectedClientID", list_clientId.get(spnClient.getSelectedItemPosition()));
                        }
                    }catch (Exception e){
                        params.put("selectedClientID", "");
                    }

                    try {
                        if(spnSite.getSelectedItemPosition()==0){
                            params.put("selectedSiteID", "");
                        }else{
                            params.put("selectedSiteID",  list_siteId.get(spnSite.getSelectedItemPosition()));
                        }
                    }catch (Exception e){
                        params.put("selectedSiteID", "");
                    }

                    return params;
                }
            };
            // 30-second timeout with one retry and backoff multiplier 1, so Volley waits up to 30
            // s, then up to 60 s on the retry, which resends the whole form.
            eReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
            MyApplication.getInstance().addToRequestQueue(eReq);
        }
        // This runs straight after the request is queued, not when it finishes. The button is
        // enabled again while the request is still in flight, and canSubmit is what blocks a
        // resend.
        btnSave.setEnabled(true);
    }

    /**
     * Loads the branches of one bank into the search dialog's data. The placeholder-backed lists
     * get one entry with id 0 first, while list_AllBankBranchData gets only real branches. Errors
     * other than server and network failures call this method again with the same id, with no
     * limit on attempts.
     */
    private void getBankBranchNameAndSetAdapter(final String bankId) {

        showdialog();

        String url = "https://api.example/WebService.asmx/GetBankBranch?BankID=" + bankId + "&DBName="
                + dbhandler.convertEncodedString(userDetails.get("compnayDatabase"));

        Log.d(TAG, "URL GET Bank Branch : " + url);

        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Response Bank Branch :" + response);

                        // All four lists are cleared together so their indexes stay aligned.
                        list_BankBranchMasterID.clear();
                        list_BankBranchName.clear();
                        list_IFSCode.clear();
                        list_AllBankBranchData.clear();

                        list_BankBranchName.add("Select Bank Branch");
                        list_BankBranchMasterID.add(0);
                        list_IFSCode.add("");

                        try {

                            JSONObject tempObj = new JSONObject(response);
                            JSONArray GetBankBranch = tempObj.getJSONArray("GetBankBranch");

                            for (int i = 0; i < GetBankBranch.length(); i++) {
                                JSONObject obj = GetBankBranch.getJSONObject(i);
                                list_BankBranchMasterID.add(obj.getInt("BankBranchMasterID"));
                                list_IFSCode.add(obj.getString("IFSCode"));
                                // Shown as "name - IFSC"; MyCustomBranchAdapter builds the same
                                // text from its Country entries.
                                list_BankBranchName.add(obj.getString("BankBranchName") + " - " + obj.getString("IFSCode"));
                                list_AllBankBranchData.add(new Country(obj.getString("BankBranchName"), String.valueOf(obj.getInt("BankBranchMasterID")), obj.getString("IFSCode")));
                            }

                            // A new adapter per bank; it copies the branch list into its own lists
                            // for filtering.
                            customBankBranchAdapter = new MyCustomBranchAdapter(context, R.layout.simple_textview, list_AllBankBranchData);



                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Hidden after parsing whether or not the JSON was valid.
                        hideDialog();
                    }
                }, new Response.ErrorListener() {

            // Retry unless the server or the network failed
            @Override
            public void onErrorResponse(VolleyError error) {
                // Server and network failures stop here with the dialog hidden. Anything else, a
                // timeout included, since Volley's TimeoutError is not a NetworkError, queues the
                // same request again at once.
                if (error instanceof ServerError || error instanceof NetworkError) {
                    hideDialog();
                } else {
                    getBankBranchNameAndSetAdapter(bankId);
                }
            }
        });

        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Loads talukas for the district selected in the local or native section; adapterType is
     * matched by the word "local", so "nativeAdapater" takes the native branch. The reply's array
     * is named "District" even for talukas, and the retry rules are the same as for bank branches.
     */
    private void getTTalukaDetailsAndsetdapter(final String adapterType) {

        showdialog();

        String url;

        if(adapterType.contains("local")){
            url = "https://api.example/WebService.asmx/talukaLoad"
                    + "?inputType=j&districtID=" + String.valueOf(list_local_district_id.get(spnDistrictLocal.getSelectedItemPosition())) + "&setTalukaDropID=District&DBName=" + dbhandler.convertEncodedString(userDetails.get("compnayDatabase"));
        }else{
            url = "https://api.example/WebService.asmx/talukaLoad"
                    + "?inputType=j&districtID=" + String.valueOf(list_native_district_id.get(spnDistrictNative.getSelectedItemPosition())) + "&setTalukaDropID=District&DBName=" + dbhandler.convertEncodedString(userDetails.get("compnayDatabase"));
        }

        Log.d(TAG, "URL GET Taluka Details : " + url);

        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Response Taluka :" + response);

                        if(adapterType.contains("local")){
                            list_local_taluka.clear();
                            list_local_taluka_id.clear();

                            list_local_taluka.add("Select Taluka");
                            list_local_taluka_id.add(0);

                            try {

                                JSONObject tempObj = new JSONObject(response);
                                JSONArray talukaArray = tempObj.getJSONArray("District");

                                for (int i = 0; i < talukaArray.length(); i++) {
                                    JSONObject obj = talukaArray.getJSONObject(i);
                                    list_local_taluka.add(obj.getString("TalukaName"));
                                    list_local_taluka_id.add(obj.getInt("TalukaMasterID"));
                                }

                                // Setting a new adapter puts the taluka spinner back at its first
                                // entry, the placeholder.
                                CustomSpinnerAdapter talukaAdapter = new CustomSpinnerAdapter(DashboardActivity.this,list_local_taluka, 0);
                                spnTalukaLocal.setAdapter(talukaAdapter);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{

                            list_native_taluka.clear();
                            list_native_taluka_id.clear();

                            list_native_taluka.add("Select Taluka");
                            list_native_taluka_id.add(0);

                            try {

                                JSONObject tempObj = new JSONObject(response);
                                JSONArray talukaArray = tempObj.getJSONArray("District");

                                for (int i = 0; i < talukaArray.length(); i++) {
                                    JSONObject obj = talukaArray.getJSONObject(i);
                                    list_native_taluka.add(obj.getString("TalukaName"));
                                    list_native_taluka_id.add(obj.getInt("TalukaMasterID"));
                                }

                                CustomSpinnerAdapter LocalDistrictArray = new CustomSpinnerAdapter(DashboardActivity.this,list_native_taluka, 0);
                                spnTalukaNative.setAdapter(LocalDistrictArray);

                                // With "same as local" checked, copies the local taluka position,
                                // relying on both lists having been loaded for the same district.
                                if(chkSameAs.isChecked()){
                                    spnTalukaNative.setSelection(spnTalukaLocal.getSelectedItemPosition());
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        hideDialog();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof ServerError || error instanceof NetworkError) {
                    hideDialog();
                } else {
                    getTTalukaDetailsAndsetdapter(adapterType);
                }
            }
        });

        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Loads districts for the state selected in the local or native section, with the same
     * adapterType test and retry rules as the taluka loader.
     */
    private void getDistrictDetailsAndsetdapter(final String adapterType) {

        showdialog();

        String url;

        if(adapterType.contains("local")){
            url = "https://api.example/WebService.asmx/destrictLoad"
                    + "?inputType=j&stateID=" + String.valueOf(list_stateId.get(spnStateLocal.getSelectedItemPosition())) + "&setDistrictDropID=District&DBName=" + dbhandler.convertEncodedString(userDetails.get("compnayDatabase"));
        }else{
            url = "https://api.example/WebService.asmx/destrictLoad"
                    + "?inputType=j&stateID=" + String.valueOf(list_stateId.get(spnStateNative.getSelectedItemPosition())) + "&setDistrictDropID=District&DBName=" + dbhandler.convertEncodedString(userDetails.get("compnayDatabase"));
        }

        Log.d(TAG, "URL GET District Details : " + url);

        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Response District :" + response);

                        if(adapterType.contains("local")){
                            list_local_district.clear();
                            list_local_district_id.clear();

                            list_local_district.add("Select District");
                            list_local_district_id.add(0);

                            try {

                                JSONObject tempObj = new JSONObject(response);
                                JSONArray Array = tempObj.getJSONArray("District");

                                for (int i = 0; i < Array.length(); i++) {
                                    JSONObject obj = Array.getJSONObject(i);
                                    list_local_district.add(obj.getString("DistrictName"));
                                    list_local_district_id.add(obj.getInt("DistrictMasterID"));
                                }

                                CustomSpinnerAdapter LocalDistrictArray = new CustomSpinnerAdapter(DashboardActivity.this,list_local_district, 0);

                                spnDistrictLocal.setAdapter(LocalDistrictArray);

                                // After an Aadhaar prefill, selects the district whose name equals
                                // the upper-cased Aadhaar district. indexOf gives -1 when no name
                                // matches, and the try block keeps any failure of that selection
                                // from affecting the rest.
                                if(!(ADHAAR_LOCAL_DISTRICT.equals(""))){
                                    try{
                                        spnDistrictLocal.setSelection(list_local_district.indexOf(ADHAAR_LOCAL_DISTRICT.toUpperCase()));
                                    }catch(Exception ex){
                                        ex.printStackTrace();
                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{

                            list_native_district.clear();
                            list_native_district_id.clear();

                            list_native_district.add("Select District");
                            list_native_district_id.add(0);

                            try {

                                JSONObject tempObj = new JSONObject(response);
                                JSONArray Array = tempObj.getJSONArray("District");

                                for (int i = 0; i < Array.length(); i++) {
                                    JSONObject obj = Array.getJSONObject(i);
                                    list_native_district.add(obj.getString("DistrictName"));
                                    list_native_district_id.add(obj.getInt("DistrictMasterID"));
                                }

                                CustomSpinnerAdapter LocalDistrictArray = new CustomSpinnerAdapter(DashboardActivity.this,list_native_district, 0);
                                spnDistrictNative.setAdapter(LocalDistrictArray);

                                // With "same as local" checked, copies the local district
                                // position; when that position is not 0, the native district
                                // listener then loads the native talukas.
                                if(chkSameAs.isChecked()){
                                    spnDistrictNative.setSelection(spnDistrictLocal.getSelectedItemPosition());
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        hideDialog();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof ServerError || error instanceof NetworkError) {
                    hideDialog();
                } else {
                    getDistrictDetailsAndsetdapter(adapterType);
                }
            }
        });

        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Lists are reset before the request is sent, so while it is in flight the client list holds
     * only the "Select Client" placeholder and the site list is empty.
     */
    private void getClient() {

        showdialog();

        list_clientId.clear();
        list_clientName.clear();
        list_siteId.clear();
        list_siteName.clear();

        list_clientName.add("Select Client");
        list_clientId.add("0");

        // The branch id is read from the branch spinner's current position.
        String url = "https://api.example/WebService.asmx/postinOrderClientLoad"
                + "?selectedBranchID=" + String.valueOf(list_branchId.get(spnBranch.getSelectedItemPosition())) + "&DBName=" + dbhandler.convertEncodedString(userDetails.get("compnayDatabase"));

        Log.d(TAG, "URL GET District Details : " + url);

        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Response District :" + response);

                        try {

                            JSONObject tempObj = new JSONObject(response);
                            JSONArray Array = tempObj.getJSONArray("ClientList");

                            for (int i = 0; i < Array.length(); i++) {
                                JSONObject obj = Array.getJSONObject(i);
                                list_clientId.add(obj.getString("ClientID"));
                                list_clientName.add(obj.getString("ClientName"));
                            }

                            CustomSpinnerAdapter ClientArray = new CustomSpinnerAdapter(DashboardActivity.this,list_clientName, 0);
                            // Setting the adapter and selecting 0 fires the client listener with
                            // position 0, which puts the site placeholder back.
                            spnClient.setAdapter(ClientArray);
                            spnClient.setSelection(0);

                        } catch (JSONException e) {
                            // A reply without a valid "ClientList" array leaves a single "No
                            // Client Available" entry with id "0".
                            e.printStackTrace();

                            list_clientId.clear();
                            list_clientName.clear();
                            list_siteId.clear();
                            list_siteName.clear();
                            list_clientName.add("No Client Available");
                            list_clientId.add("0");

                            CustomSpinnerAdapter ClientArray = new CustomSpinnerAdapter(DashboardActivity.this,list_clientName, 0);
                            spnClient.setAdapter(ClientArray);
                            spnClient.setSelection(0);
                        }

                        hideDialog();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof ServerError || error instanceof NetworkError) {
                    hideDialog();
                } else {
                    getClient();
                }
            }
        });

        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Same pattern as getClient, one level down: the site list is reset, then filled from
     * "SiteLoad" for the selected branch and client.
     */
    private void getSite() {

        showdialog();

        list_siteId.clear();
        list_siteName.clear();

        list_siteName.add("Select Site");
        list_siteId.add("0");

        String url = "https://api.example/WebService.asmx/postinOrderSiteLoad"
                + "?selectedBranchID=" + String.valueOf(list_branchId.get(spnBranch.getSelectedItemPosition())) + "&selectedClientID=" + list_clientId.get(spnClient.getSelectedItemPosition()) + "&DBName=" + dbhandler.convertEncodedString(userDetails.get("compnayDatabase"));

        Log.d(TAG, "URL GET District Details : " + url);

        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Response District :" + response);

                        try {

                            JSONObject tempObj = new JSONObject(response);
                            JSONArray Array = tempObj.getJSONArray("SiteLoad");

                            for (int i = 0; i < Array.length(); i++) {
                                JSONObject obj = Array.getJSONObject(i);
                                list_siteId.add(obj.getString("SiteID"));
                                list_siteName.add(obj.getString("SiteName"));
                            }

                            CustomSpinnerAdapter SiteArray = new CustomSpinnerAdapter(DashboardActivity.this, list_siteName, 0);
                            spnSite.setAdapter(SiteArray);
                            spnSite.setSelection(0);

                        } catch (JSONException e) {
                            // A reply without a valid "SiteLoad" array leaves a single "No Site
                            // Available" entry with id "0".
                            e.printStackTrace();

                            list_siteId.clear();
                            list_siteName.clear();

                            list_siteName.add("No Site Available");
                            list_siteId.add("0");

                            CustomSpinnerAdapter SiteArray = new CustomSpinnerAdapter(DashboardActivity.this, list_siteName, 0);
                            spnSite.setAdapter(SiteArray);
                            spnSite.setSelection(0);
                        }

                        hideDialog();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof ServerError || error instanceof NetworkError) {
                    hideDialog();
                } else {
                    getSite();
                }
            }
        });

        MyApplication.getInstance().addToRequestQueue(strReq);
    }


    /**
     * Accepts an effect date only after the server compares it with the joining date. Without a
     * joining date, the effect date is cleared and the personal section opens on the joining date
     * with an error. The reply has to be exactly "true" after trimming to write the date; "false"
     * and an empty reply clear it with an error; any other text changes nothing.
     */
    private void verifyEffectDate(final String showsdate) {
        if (edtJoiningDate.getText().toString().trim().contentEquals("")) {
            edtEffectDate.setText("");
            switchPersonalDetails.setChecked(false);
            switchPersonalDetails.setChecked(true);
            switchPersonalDetails.clearFocus();
            edtJoiningDate.setFocusable(true);
            edtJoiningDate.setFocusableInTouchMode(true);
            edtJoiningDate.requestFocus();
            edtJoiningDate.requestFocusFromTouch();
            edtJoiningDateWrapper.setErrorEnabled(true);
            edtJoiningDateWrapper.setError("Please Enter Joining Date");

        } else {
            showdialog();
            // Both dates are sent as the field texts, without encoding; the same retry rule as the
            // loaders applies to this request.
            String url = "https://hr-portal.example/WebService.asmx/effectDate?effectDate=" + showsdate.trim() + "&joingDate=" + edtJoiningDate.getText().toString().trim();
            Log.d(TAG, "URL GET District Details : " + url);

            StringRequest request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            Log.d(TAG, "Response District :" + response);
                            try {
                                if (response.trim().contentEquals("false")) {
                                    edtEffectDate.setText("");
                                    edtEffectDateWrapper.setErrorEnabled(true);
                                    edtEffectDateWrapper.setError("Effect Date cannot be before Joining Date");
                                } else if (response.trim().contentEquals("")) {
                                    edtEffectDate.setText("");
                                    edtEffectDateWrapper.setErrorEnabled(true);
                                    edtEffectDateWrapper.setError("Effect Date cannot be before Joining Date");
                                } else if (response.trim().contentEquals("true")) {
                                    edtEffectDateWrapper.setErrorEnabled(false);
                                    edtEffectDate.setText(showsdate);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            hideDialog();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // error
                    if (error instanceof ServerError || error instanceof NetworkError) {
                        hideDialog();
                    } else {
                        verifyEffectDate(showsdate);
                    }
                }
            });
            MyApplication.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Called by showDialog(1111) the first time only; later calls reuse the same dialog, so y, m
     * and d only seed the first opening. Any other id gets no dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1111:
                return new DatePickerDialog(this, pickerListener, y, m, d);
        }
        return null;
    }



    /**
     * Asks the server whether a birth date is acceptable. The reply passes if it contains "true"
     * anywhere, a looser test than verifyEffectDate's exact match. A refused date leaves the
     * field's previous text in place and shows an error; the same retry rule as the loaders
     * applies.
     */
    private void GetBirthDateValidationFromServer(final String showsdate) {

        showdialog();
        String url = "https://hr-portal.example/WebService.asmx/AppBirthDate?inputType=j&date=" + showsdate + "&controlId=null&DBName=" + dbhandler.convertEncodedString(userDetails.get("compnayDatabase"));
        Log.d(TAG, "URL Check Validation :" + url);

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        Log.d(TAG, "App Birth Date Response : " + response);
                        if (response.contains("true")) {
                            edtBirthDate.setText(showsdate);
                            edtBirthDateWrapper.setErrorEnabled(false);
                        } else {
                            edtBirthDateWrapper.setErrorEnabled(true);
                            edtBirthDateWrapper.setError("Can't eligible given Birth date");

                        }

                        hideDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                if (error instanceof ServerError || error instanceof NetworkError) {
                    hideDialog();
                } else {
                    GetBirthDateValidationFromServer(showsdate);
                }
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);

    }

    /**
     * Same check for the joining date. Unlike the birth date, a refused joining date empties the
     * field, since pickerListener had already written it.
     */
    private void GetJoiningDateValidationFromServer(final String showsdate) {

        showdialog();

        String url = "https://hr-portal.example/WebService.asmx/AppJoiningDate?inputType=j&date=" + showsdate + "&controlId=null&DBName=" + dbhandler.convertEncodedString(userDetails.get("compnayDatabase"));
        Log.d(TAG, "URL Check Validation :" + url);

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "App Joinging Date Response : " + response);
                        if (response.contains("true")) {
                            edtJoiningDate.setText(showsdate);
                            edtJoiningDateWrapper.setErrorEnabled(false);
                        } else {
                            edtJoiningDateWrapper.setErrorEnabled(true);
                            edtJoiningDateWrapper.setError("Can't eligible given Joining date");
                            edtJoiningDate.setText("");
                        }

                        hideDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                if (error instanceof ServerError || error instanceof NetworkError) {
                    hideDialog();
                } else {
                    GetJoiningDateValidationFromServer(showsdate);
                }
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Pick Document
     */
    private void documentIntent() {
        try {
            // The second setType below replaces "application/pdf", so the chooser offers any file
            // type; onSelectPDFFromGalleryResult then accepts only paths containing ".pdf". With
            // no app to handle the request, nothing happens.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("application/pdf");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            try {
                startActivityForResult(Intent.createChooser(intent, "Select File"), REQUEST_PDF);
            } catch (ActivityNotFoundException ex) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the camera app to write a full-size picture to a file named from the current time in
     * the yyyyMMdd_HHmmss pattern with ".jpg", in the public Pictures folder. The path is kept in
     * pictureImagePath because onCaptureImageResult reads the file from there rather than from the
     * result intent.
     */
    private void cameraIntent() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = timeStamp + ".jpg";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictureImagePath = storageDir.getAbsolutePath() + "/" + imageFileName;
        File file = new File(pictureImagePath);
        Uri outputFileUri = Uri.fromFile(file);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startActivityForResult(cameraIntent, REQUEST_CAMERA);

    }

    /**
     * Cancelled or failed results are ignored. Gallery, camera and file results go to their
     * handlers; the fingerprint and signature screens return Base64 text and a file path in
     * extras, and the file, when present, is decoded only for the preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA) {
                onCaptureImageResult(data);
            } else if (requestCode == REQUEST_PDF) {
                onSelectPDFFromGalleryResult(data);
            } else if (requestCode == LEFT_THUMB_ACTIVITY) {
                // DOCUMENTTYPE is set from the request code so the upload is tagged for the slot
                // that was captured.
                DOCUMENTTYPE = TAG_LEFT_THUMB;
                Bundle extras = data.getExtras();
                BASE64STRING = extras.getString("BASE64STR");
                // Left and right fingerprint data are kept apart because both are posted with the
                // form.
                BINARYSTRING_LEFT = extras.getString("BINARYSIGN");
                String filePath = extras.getString("REALPATH");
                File imgFile = new File(filePath);

                if (imgFile.exists()) {

                    bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                }
                sendImageDetailsToServer();

            } else if (requestCode == RIGHT_THUMB_ACTIVITY) {
                DOCUMENTTYPE = TAG_RIGHT_THUMB;
                Bundle extras = data.getExtras();
                BASE64STRING = Objects.requireNonNull(extras).getString("BASE64STR");
                BINARYSTRING_RIGHT = extras.getString("BINARYSIGN");
                String filePath = extras.getString("REALPATH");
                File imgFile = new File(filePath);

                if (imgFile.exists()) {

                    bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                }
                sendImageDetailsToServer();


            } else if (requestCode == SIGNATURE_ACTIVITY) {
                DOCUMENTTYPE = TAG_SIGNATURE;
                Bundle extras = data.getExtras();
                BASE64STRING = extras.getString("BASE64STR");
                String filePath = extras.getString("REALPATH");
                File imgFile = new File(filePath);

                if (imgFile.exists()) {

                    bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                }
                sendImageDetailsToServer();
            }
        }
    }



    /**
     * Reads a file into a new array sized by File.length() cast to int; throws if the file cannot
     * be opened. It is static and reads no activity state.
     */
    public static byte[] loadFileAsBytesArray(String fileName) throws Exception {

        File file = new File(fileName);
        int length = (int) file.length();

        BufferedInputStream reader = new BufferedInputStream(new FileInputStream(file));
        byte[] bytes = new byte[length];

        String data = Base64.encodeToString(bytes, Base64.DEFAULT);
        Log.d("PDF ", "PDF BASE64 : " + data);


        reader.read(bytes, 0, length);
        reader.close();
        return bytes;
    }


    /**
     * Handles the file picker result: resolves a real path, and only a path containing ".pdf" in
     * any case, such as "Report.PDF", is read, encoded and uploaded. An unresolved path, treated
     * as empty, and a non-PDF path each get their own message.
     */
    private void onSelectPDFFromGalleryResult(Intent data) {
        Uri selectedFileUri;
        selectedFileUri = data.getData();
        String path = FileUtils.getRealPath(context, selectedFileUri);
        Log.d(TAG, "File Path  : " + path);
        if (path == null) {
            path = "";
        }
        if (path.toLowerCase().contains(".pdf")) {

            try {
                showdialog();
                byte[] filecontent = loadFileAsBytesArray(path);
                // Base64.DEFAULT inserts line breaks in the output; the prefix then marks it as a
                // PDF data URI. bitmap is not set here.
                BASE64STRING = Base64.encodeToString(filecontent, Base64.DEFAULT);
                hideDialog();
                BASE64STRING = "data:application/pdf;base64," + BASE64STRING;
                sendImageDetailsToServer();
                Log.d(TAG, "Base64 PDF :" + "\n" + BASE64STRING);
            } catch (Exception e) {
                e.printStackTrace();
                hideDialog();
                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (path.equals("")) {
                Snackbar.make(coordinatorLayout, "Only Internal OR External storage pdf files are allowed", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            } else {
                Snackbar.make(coordinatorLayout, "Only pdf files are allowed", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }


        }

    }

    /**
     * Reads the picture the camera wrote to pictureImagePath, inserts a copy into the device's
     * image collection to get a content Uri, scales it to 512 pixels wide and encodes it as JPEG
     * Base64. A data URI prefix is chosen from the resolved path, and the upload runs only when
     * NetConnectivity reports the device online.
     */
    private void onCaptureImageResult(Intent data) {
        // Parsing the bitmap to base 64 String
        showdialog();
        Uri tempUri = null;
        String path = null;
        File file = new File(pictureImagePath);
        // A missing or empty file means the camera left no picture.
        if (file.length() > 0) {
            Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            // getImageUri stores a copy of the picture in the device's image collection; that
            // content Uri is what PathUtil resolves below.
            tempUri = getImageUri(getApplicationContext(), myBitmap);
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), tempUri);
                // Keeps the aspect ratio at width 512. Example: a 4000 x 3000 picture gives nh =
                // (int)(3000 * 512.0 / 4000) = 384, so the upload is 512 x 384.
                int nh = (int) (bitmap.getHeight() * (512.0 / bitmap.getWidth()));
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 512, nh, true);
                bitmap = scaled;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 JPEG; the scaled bitmap also stays in the field for the preview.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] imageBytes = baos.toByteArray();
                BASE64STRING = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                filepath = PathUtil.getPath(context, tempUri);

            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "Uri: " + tempUri.toString());
        }
        try {
            // A null tempUri throws here and the catch leaves path null.
            Log.d("C: Realpath URI : ", "" + tempUri.toString());
            path = filepath;
            Log.d("C: Realpath : ", path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no picture or no path there is nothing to upload.
        if (path == null) {
            hideDialog();
            Toast.makeText(context, "Image not found", Toast.LENGTH_SHORT).show();
            return;
        }



        // The prefix follows the path text: "png" is matched as written, "jpg" and "jpeg" in any
        // case, and a path matching none leaves BASE64STRING without a prefix.
        if (path.contains("png")) {
            BASE64STRING = "data:image/png;base64," + BASE64STRING;
        } else if (path.toLowerCase().contains("jpg")) {
            BASE64STRING = "data:image/jpg;base64," + BASE64STRING;
        } else if (path.toLowerCase().contains("jpeg")) {
            BASE64STRING = "data:image/jpeg;base64," + BASE64STRING;
        }

        Log.d(TAG, "Base64 CAmera :" + "\n" + BASE64STRING);
        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".png");

        hideDialog();

        // Every document type leads to the same upload, which reads DOCUMENTTYPE again itself.
        // Offline, only a toast is shown and nothing is sent.
        if (NetConnectivity.isOnline(context)) {
            if (DOCUMENTTYPE.equals(TAG_PHOTO)) {
                sendImageDetailsToServer();
            } else if (DOCUMENTTYPE.equals(TAG_SIGNATURE)) {
                sendImageDetailsToServer();
            } else if (DOCUMENTTYPE.equals(TAG_LEFT_THUMB)) {
                sendImageDetailsToServer();
            } else if (DOCUMENTTYPE.equals(TAG_RIGHT_THUMB)) {
                sendImageDetailsToServer();
            } else {
                sendImageDetailsToServer();
            }
            hideDialog();
        } else {
            Toast.makeText(context, "Please enable internet", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Uploads BASE64STRING for the slot named by DOCUMENTTYPE or, when that is empty, for the
     * additional document IMAGEID. Those fields, bitmap, CURRENT_POSITION and singleHolder are
     * read again when the reply arrives, so they have to still describe this upload then.
     */
    private void sendImageDetailsToServer() {
        showdialog();
        Log.d(TAG, "url sendImage :" + "https://upload.example/WebService.asmx/AppFileUpload");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://upload.example/WebService.asmx/AppFileUpload", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "AppFileUPload Response :" + response);

                // Personal attachments come back tagged with "user..."; additional ones with IMAGEID
                if (response.contains("user")) {
                    if (!DOCUMENTTYPE.equals("")) {
                        // Photo reply: every "_" is removed first, then the leading [" and the
                        // trailing userImg"]. Example: ["abc.jpg_userImg"] becomes
                        // ["abc.jpguserImg"], then abc.jpguserImg"], then abc.jpg; underscores
                        // inside the file name go too. A reply without "." leaves the slot as it
                        // was.
                        if (DOCUMENTTYPE.equals(TAG_PHOTO) && response.contains(".")) {
                            imgPhotoAttachments.setImageBitmap(bitmap);
                            imgPhotoAttachments.setVisibility(View.VISIBLE);
                            PERSONAL_ATTACHMENT_IMAGE_NAME = response.replace("_", "");
                            PERSONAL_ATTACHMENT_IMAGE_NAME = PERSONAL_ATTACHMENT_IMAGE_NAME.replace("[\"", "");
                            PERSONAL_ATTACHMENT_IMAGE_NAME = PERSONAL_ATTACHMENT_IMAGE_NAME.replace(TAG_PHOTO + "\"]", "");
                            txtPhoto.setText(PERSONAL_ATTACHMENT_IMAGE_NAME);
                        } else if (DOCUMENTTYPE.equals(TAG_LEFT_THUMB) && response.contains(".")) {
                            imgLeftThumbAttachments.setImageBitmap(bitmap);
                            imgLeftThumbAttachments.setVisibility(View.VISIBLE);
                            // Thumb and signature replies lose [" and then "_" plus the tag plus
                            // "]. Example: ["x_1.jpg_userLeftThumb"] becomes
                            // x_1.jpg_userLeftThumb"] and then x_1.jpg, keeping inner underscores.
                            PERSONAL_ATTACHMENT_LEFT_THUMB_NAME = response.replace("[\"", "");
                            PERSONAL_ATTACHMENT_LEFT_THUMB_NAME = PERSONAL_ATTACHMENT_LEFT_THUMB_NAME.replace("_" + TAG_LEFT_THUMB + "\"]", "");
                            txtLeftThumb.setText(PERSONAL_ATTACHMENT_LEFT_THUMB_NAME);
                        } else if (DOCUMENTTYPE.equals(TAG_RIGHT_THUMB) && response.contains(".")) {
                            imgRightThumbAttachments.setImageBitmap(bitmap);
                            imgRightThumbAttachments.setVisibility(View.VISIBLE);
                            PERSONAL_ATTACHMENT_RIGHT_THUMB_NAME = response.replace("[\"", "");
                            PERSONAL_ATTACHMENT_RIGHT_THUMB_NAME = PERSONAL_ATTACHMENT_RIGHT_THUMB_NAME.replace("_" + TAG_RIGHT_THUMB + "\"]", "");
                            txtRightThumb.setText(PERSONAL_ATTACHMENT_RIGHT_THUMB_NAME);
                        } else if (DOCUMENTTYPE.equals(TAG_SIGNATURE) && response.contains(".")) {
                            imgSignatureAttachments.setImageBitmap(bitmap);
                            imgSignatureAttachments.setVisibility(View.VISIBLE);
                            PERSONAL_ATTACHMENT_SIGNATURE_NAME = response.replace("[\"", "");
                            PERSONAL_ATTACHMENT_SIGNATURE_NAME = PERSONAL_ATTACHMENT_SIGNATURE_NAME.replace("_" + TAG_SIGNATURE + "\"]", "");
                            txtSignature.setText(PERSONAL_ATTACHMENT_SIGNATURE_NAME);
                        }
                        // Cleared after any reply containing "user", so a later upload does not
                        // show this picture. When DOCUMENTTYPE is empty, such a reply changes
                        // nothing else.
                        bitmap = null;
                    }
                } else if (response.contains(IMAGEID) && response.contains(".")) {
                    // Additional document reply: it counts as a success when it contains IMAGEID
                    // and a "." anywhere, IMAGEID being matched as plain text.
                    singleHolder.imgAttachments.setVisibility(View.VISIBLE);
                    try {
                        singleHolder.imgAttachments.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Example: ["doc.pdf_5"] with IMAGEID "5" becomes doc.pdf_5"], then doc.pdf_,
                    // then doc.pdf; all underscores are removed, including ones inside the name.
                    String fileName = response.replace("[\"", "").replace(IMAGEID + "\"]", "").replace("_", "");
                    singleHolder.txtAttachmentName.setText(fileName);
                    // The entry at CURRENT_POSITION is rebuilt with the uploaded flag set to
                    // "true" and the returned file name, keeping its other fields and the current
                    // bitmap; bitmap must still be set here because it is cleared just after.
                    AdditionalAttachments object = new AdditionalAttachments(list_AdditionalAttachments.get(CURRENT_POSITION).getDocumentMasterid(),
                            list_AdditionalAttachments.get(CURRENT_POSITION).getDocumentFolderName(), list_AdditionalAttachments.get(CURRENT_POSITION).getDocumentName(),
                            "true", fileName, list_AdditionalAttachments.get(CURRENT_POSITION).getIsDefaultDocument(), list_AdditionalAttachments.get(CURRENT_POSITION).getDocumentNo(), bitmap);
                    list_AdditionalAttachments.set(CURRENT_POSITION, object);
                    // The item notified uses the spinner's selected position, while the list was
                    // updated at CURRENT_POSITION; the full refresh on the next line redraws every
                    // row either way.
                    adapter.notifyItemChanged(spnAttachemnts.getSelectedItemPosition());
                    adapter.notifyDataSetChanged();
                    bitmap = null;
                } else {
                    try {
                        // Any other reply counts as a failure: the row preview is hidden and the
                        // reply text shown. The try covers singleHolder being null when no
                        // additional row has been used yet.
                        singleHolder.imgAttachments.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(context, "Try again..." + response, Toast.LENGTH_SHORT).show();
                }
                hideDialog();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String output = "";
                // Timeout and network failures offer Retry, which uploads again from the current
                // shared fields. Any error not of the three named types shows a dialog whose OK
                // clears the session affinity and finishes this activity and those below it with
                // the same affinity.
                if (error instanceof TimeoutError) {
                    if (!((Activity) context).isFinishing()) {
                        try {
                            output = "Request Timeout. Poor Connection.";
                            hideDialog();
                            AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
                            builder.setCancelable(true);
                            builder.setTitle("Alert")
                                    .setMessage(output)
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @Override
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            sendImageDetailsToServer();
                                        }
                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
                        } catch (Exception ex) {
                        }
                    }
                } else if (error instanceof ServerError) {
                    if (!((Activity) context).isFinishing()) {
                        try {
                            hideDialog();
                            output = "Please Try Again. If problem persists, please contact Administrator.";
                            AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
                            builder.setCancelable(true);
                            builder.setTitle("Alert")
                                    .setMessage(output)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        } catch (Exception ex) {
                        }
                    }
                } else if (error instanceof NetworkError) {
                    if (!((Activity) context).isFinishing()) {
                        try {
                            hideDialog();
                            output = "Check Network Connection and Try Again.";
                            AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
                            builder.setCancelable(true);
                            builder.setTitle("Alert")
                                    .setMessage(output)
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @Override
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            sendImageDetailsToServer();
                                        }
                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
                        } catch (Exception ex) {
                        }
                    }
                } else if (!((Activity) context).isFinishing()) {
                    try {
                        hideDialog();
                        output = error.toString() + ". Please contact Administrator.";
                        final String finalOutput = output;
                        AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
                        builder.setCancelable(false);
                        builder.setTitle("Alert")
                                .setMessage(finalOutput)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                    public void onClick(DialogInterface dialog, int id) {
                                        sessionManager.clearAffinity();
                                        finishAffinity();
                                    }
                                }).show();
                    } catch (Exception ex) {
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Both branches post BASE64STRING as Imgfile; they differ in ImgID, the personal
                // tag or the document id.
                Map<String, String> postParam = new HashMap<String, String>();
                if (!DOCUMENTTYPE.equals("")) {
                    postParam.put("inputType", "j");
                    try {
                        if (bitmap != null) {
                            postParam.put("Imgfile", BASE64STRING);
                        } else {
                            postParam.put("Imgfile", BASE64STRING);
                        }
                    } catch (Exception ex) {
                        postParam.put("Imgfile", "");
                        ex.printStackTrace();
                        Toast.makeText(context, "Problem image selection", Toast.LENGTH_SHORT).show();
                    }
                    postParam.put("ImgID", DOCUMENTTYPE);
                    postParam.put("DBName", userDetails.get("compnayDatabase"));
                } else {
                    postParam.put("inputType", "j");
                    try {
                        if (bitmap != null) {
                            postParam.put("Imgfile", BASE64STRING);
                        } else if (BASE64STRING != null) {
                            postParam.put("Imgfile", BASE64STRING);
                        } else {
                            Toast.makeText(context, "Problem in  image selection", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        postParam.put("Imgfile", "");
                        ex.printStackTrace();
                    }
                    postParam.put("ImgID", IMAGEID);
                    postParam.put("DBName", userDetails.get("compnayDatabase"));
                }
                Log.d(TAG, "Params of sendFileDetails : " + postParam.toString());
                return postParam;
            }
        };
        // Same timing as the form submit: up to 30 s, then up to 60 s on the single retry.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Writes the bitmap into the shared image collection under the title "Title" and returns the
     * content Uri parsed from the string MediaStore returns.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Looks up the file path stored in the image collection's DATA column for a content Uri. "sa"
     * is returned when the query throws IllegalArgumentException.
     */
    public String getRealPathFromURI(Uri uri) {
        String filePath = "sa";
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(uri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            filePath = cursor.getString(column_index);
            Log.d(TAG, "File Path : " + filePath);
            return cursor.getString(column_index);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Encodes the picked gallery image as a Base64 data URI and uploads it.
     */
    private void onSelectFromGalleryResult(Intent data) {
        // Unlike the camera path, the gallery image is encoded at full size, without scaling, and
        // there is no connectivity check before the upload.
        showdialog();
        if (data != null) {

            if (data != null) {
                Uri imageUri = data.getData();
                try {

                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                    byte[] img = output.toByteArray();
                    BASE64STRING = Base64.encodeToString(img, Base64.DEFAULT);

                } catch (Exception e) {
                    // an unreadable or undecodable picture leaves no bitmap
                    e.printStackTrace();
                    bitmap = null;
                }
                try {
                    // The resolved path only chooses the data URI prefix below; the image itself
                    // was read through the content Uri.
                    filepath = PathUtil.getPath(context, imageUri);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "Uri: " + imageUri.toString());
            }
            // The picked Uri itself is logged; no copy is written to the gallery.
            Uri tempUri = data.getData();
            String stringPDfPath = null;
            try {
                Log.d("CC: Realpath URI : ", tempUri.toString() + "");
                stringPDfPath = filepath;
                Log.d("CC: Realpath : ", stringPDfPath);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // With no picture or no path there is nothing to upload.
            if (bitmap == null || stringPDfPath == null) {
                hideDialog();
                Toast.makeText(context, "Image not found", Toast.LENGTH_SHORT).show();
                return;
            }
            // Same prefix rules as the camera path: "png" as written, "jpg" and "jpeg" in any
            // case, otherwise no prefix.
            if (stringPDfPath.contains("png")) {
                BASE64STRING = "data:image/png;base64," + BASE64STRING;
            } else if (stringPDfPath.toLowerCase().contains("jpg")) {
                BASE64STRING = "data:image/jpg;base64," + BASE64STRING;
            } else if (stringPDfPath.toLowerCase().contains("jpeg")) {
                BASE64STRING = "data:image/jpeg;base64," + BASE64STRING;
            }
            Log.d(TAG, "Base64 Gallery :\n" + BASE64STRING);

            try {
                hideDialog();

                if (DOCUMENTTYPE.equals(TAG_PHOTO)) {
                    sendImageDetailsToServer();
                } else if (DOCUMENTTYPE.equals(TAG_SIGNATURE)) {
                    sendImageDetailsToServer();
                } else if (DOCUMENTTYPE.equals(TAG_LEFT_THUMB)) {
                    sendImageDetailsToServer();
                } else if (DOCUMENTTYPE.equals(TAG_RIGHT_THUMB)) {
                    sendImageDetailsToServer();
                } else {
                    sendImageDetailsToServer();
                }
                hideDialog();
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d(TAG, "Error in SetImage");
                hideDialog();
            }

        }
    }

    /**
     * Builds the source menu from where the request came and, for personal attachments, from
     * DOCUMENTTYPE: signature adds "Take Signature", either thumb adds "Capture FingerPrint", the
     * photo gets only camera and gallery; additional documents also offer "Choose PDF". Items are
     * matched by their text, so a label changed here also has to change in the click handler.
     */
    private void selectImage(final String from) {
        final CharSequence[] items;
        if (from.toLowerCase().contains("personal")) {
            if (DOCUMENTTYPE.contains(TAG_SIGNATURE)) {
                items = new CharSequence[]{
                        "Take Photo", "Choose from Library", "Take Signature", "Cancel"
                };
            } else if (DOCUMENTTYPE.contains(TAG_LEFT_THUMB) || DOCUMENTTYPE.contains(TAG_RIGHT_THUMB)) {
                items = new CharSequence[]{
                        "Take Photo", "Choose from Library", "Capture FingerPrint", "Cancel"
                };
            } else {
                items = new CharSequence[]{
                        "Take Photo", "Choose from Library", "Cancel"
                };
            }
        } else {
            items = new CharSequence[]{
                    "Choose PDF", "Take Photo", "Choose from Library", "Cancel"
            };
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select Document");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Storage permission gates the PDF, camera and gallery items; when the check
                // returns false those items start nothing here. Signature and fingerprint capture
                // start regardless.
                boolean result = Utility.checkPermission_ReadExternalStorage(context);
                if (items[item].equals("Choose PDF")) {
                    if (result)
                        documentIntent();
                }
                else if (items[item].equals("Take Photo")) {
                    if (result)
                        cameraIntent();
                } else if (items[item].equals("Choose from Library")) {
                    if (result)
                        galleryIntent();
                } else if (items[item].equals("Take Signature")) {
                    Intent signatureActivityIntent = new Intent(DashboardActivity.this, GetSignatureActivity.class);
                    startActivityForResult(signatureActivityIntent, SIGNATURE_ACTIVITY);
                } else if (items[item].equals("Capture FingerPrint")) {
                    // Any slot other than the left thumb uses the right-thumb request code; only
                    // the two thumb slots offer this item.
                    if (DOCUMENTTYPE.equals(TAG_LEFT_THUMB)) {
                        Intent leftThumbActivityIntent = new Intent(DashboardActivity.this, GetFingerPrintActivity.class);
                        startActivityForResult(leftThumbActivityIntent, LEFT_THUMB_ACTIVITY);
                    } else {
                        Intent rightThumbActivityIntent = new Intent(DashboardActivity.this, GetFingerPrintActivity.class);
                        startActivityForResult(rightThumbActivityIntent, RIGHT_THUMB_ACTIVITY);
                    }
                } else if (items[item].equals("Cancel")) {

                    dialog.dismiss();

                }
            }
        });
        builder.show();
    }

    /**
     * Image-only chooser; the result comes back under SELECT_FILE.
     */
    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }


    /**
     * Loads every dropdown in one POST and fills the id and name lists. Arrays by key:
     * "DashBoardComboLoad" branches, 3 genders, 1 mother tongues, 2 designations, 8 marital
     * status, 4 states, 5 documents, 6 payment modes, 7 banks. Mother tongue, designation, payment
     * mode and bank have their own try blocks, so a missing array there skips only that list; a
     * missing branch, gender, marital, state or document array ends parsing and leaves every later
     * list unset.
     */
    private void getAllComboDetailsFromServer(){

        showdialog();


        String url = "https://portal.example/WebService.asmx/dashBoardComboLoad";
        Log.d(TAG,"URL LOAD ALL COMBO VALUES :"+url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                // The exact text "LOCKED" rejects the Version sent in getParams: the dialog can
                // only be left by OK, which clears the session affinity and closes the task.
                if(response.contentEquals("LOCKED")){
                    if (!((Activity) context).isFinishing()){
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
                            builder.setCancelable(false);
                            builder.setTitle("Alert")
                                    .setMessage("You are using an older version which is no longer supported." +
                                            "Kindly contact Administrator")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int which) {

                                            sessionManager.clearAffinity();
                                            finishAffinity();

                                        }
                                    })

                                    .show();
                        }catch (Exception e){

                        }
                    }
                }else if(response.contains("DashBoardComboLoad")){
                    // Any reply containing this key is parsed as JSON; a reply that is neither
                    // this nor "LOCKED" shows "No data found...".
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        JSONArray branchArray = jsonObject.getJSONArray("DashBoardComboLoad");
                        list_branchId.clear();
                        list_branchName.clear();

                        list_branchId.add(0);
                        list_branchName.add("Select Branch");

                        for (int i=0;i<branchArray.length();i++){

                            JSONObject branchJsonObject = branchArray.getJSONObject(i);

                            list_branchId.add(branchJsonObject.getInt("BranchMasterID"));
                            list_branchName.add(branchJsonObject.getString("BranchName"));

                        }

                        CustomSpinnerAdapter custombranchSpinnerAdapter = new CustomSpinnerAdapter(DashboardActivity.this,list_branchName,1);
                        // Setting the branch adapter fires the branch listener at position 0,
                        // which puts placeholders into the client and site spinners.
                        spnBranch.setAdapter(custombranchSpinnerAdapter);

                        JSONArray genderArray = jsonObject.getJSONArray("DashBoardComboLoad3");
                        list_genderId.clear();
                        list_genderName.clear();

                        list_genderId.add(0);
                                list_genderName.add("Select Gender *");
                        for (int i=0;i<genderArray.length();i++){
                            JSONObject genderJsonObject = genderArray.getJSONObject(i);

                            list_genderId.add(genderJsonObject.getInt("GenderMasterID"));
                            list_genderName.add(genderJsonObject.getString("GenderName"));

                        }

                        CustomSpinnerAdapter customGenderSpinnerAdapter = new CustomSpinnerAdapter(DashboardActivity.this,list_genderName,1);
                        // Gender is then chosen by position, not id: "M" selects position 1 and
                        // "F" position 2, so the result depends on the order of the gender array.
                        // ADHAAR_GENDER is set by the Aadhaar prefill before this load starts, and
                        // is empty otherwise.
                        spnGender.setAdapter(customGenderSpinnerAdapter );

                        /* Setting spnGender according to the aadhaar response*/
                        if (ADHAAR_GENDER.toUpperCase().equals("F")) {
                            spnGender.setSelection(2);
                        } else if (ADHAAR_GENDER.toUpperCase().equals("M")) {
                            spnGender.setSelection(1);
                        }


                        try {


                            JSONArray motherTongueArray = jsonObject.getJSONArray("DashBoardComboLoad1");
                            list_motherTongueId.clear();
                            list_motherTongueName.clear();

                            list_motherTongueId.add(0);
                            list_motherTongueName.add("Select Mother Tongue");

                            for (int i = 0; i < motherTongueArray.length(); i++) {

                                JSONObject motherTongueJsonObject = motherTongueArray.getJSONObject(i);

                                list_motherTongueId.add(motherTongueJsonObject.getInt("MotherTongueMasterID"));
                                list_motherTongueName.add(motherTongueJsonObject.getString("MotherTongueName"));

                            }

                            CustomSpinnerAdapter customMotherTongueSpinnerAdapter = new CustomSpinnerAdapter(DashboardActivity.this, list_motherTongueName, 0);
                            spnMotherTongue.setAdapter(customMotherTongueSpinnerAdapter);
                        }catch (Exception e){

                        }


                        try {


                            JSONArray designationArray = jsonObject.getJSONArray("DashBoardComboLoad2");
                            list_designationId.clear();
                            list_designationName.clear();
                            // The dialog is rebuilt from spnDesignationItems after the lists are
                            // filled; if this block fails, spinnerDialog stays null.
                            spinnerDialog=null;

                            for (int i = 0; i < designationArray.length(); i++) {

                                JSONObject designationJsonObject = designationArray.getJSONObject(i);

                                list_designationId.add(designationJsonObject.getInt("DesignationMasterID"));
                                list_designationName.add(designationJsonObject.getString("DesignationName"));
                                spnDesignationItems.add(designationJsonObject.getString("DesignationName"));

                            }





                            spinnerDialog=new SpinnerDialog(DashboardActivity.this,spnDesignationItems,"Select Designation",R.style.DialogAnimations_SmileWindow,"Cancel");// With 	Animation
                            spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
                                @Override
                                public void onClick(String s, int i) {
                                    spnDesignation.setText(s);
                                    // i is the index the dialog reports for the chosen name;
                                    // submit maps it through list_designationId.
                                    spnDesignationPosition=i;
                                }
                            });


                        }catch (Exception e){

                        }



                        JSONArray maritalStatusArray = jsonObject.getJSONArray("DashBoardComboLoad8");
                        list_MartialStatusMasterID.clear();
                        list_MartialStatusName.clear();

                        list_MartialStatusMasterID.add(0);
                        list_MartialStatusName.add("Select Marital Status");

                        for (int i = 0; i < maritalStatusArray.length(); i++) {
                            JSONObject maritalStatusJsonObject = maritalStatusArray.getJSONObject(i);

                            list_MartialStatusMasterID.add(maritalStatusJsonObject.getInt("MartialStatusMasterID"));
                            list_MartialStatusName.add(maritalStatusJsonObject.getString("MartialStatusName"));


                        }

                        CustomSpinnerAdapter customMaritalStatusSpinnerAdapter = new CustomSpinnerAdapter(DashboardActivity.this, list_MartialStatusName, 0);
                        spnMaritalStatus.setAdapter(customMaritalStatusSpinnerAdapter);


                        JSONArray stateArray = jsonObject.getJSONArray("DashBoardComboLoad4");
                        list_stateId.clear();
                        list_stateName.clear();

                        list_stateId.add(0);
                        list_stateName.add("Select State");
                        for (int i = 0; i < stateArray.length(); i++) {

                            JSONObject stateJsonObject = stateArray.getJSONObject(i);

                            list_stateId.add(stateJsonObject.getInt("StateMasterID"));
                            list_stateName.add(stateJsonObject.getString("StateName"));

                        }

                        CustomSpinnerAdapter customLocalStateSpinnerAdapter = new CustomSpinnerAdapter(DashboardActivity.this, list_stateName, 0);
                        spnStateLocal.setAdapter(customLocalStateSpinnerAdapter);



                        // After an Aadhaar prefill, selects the local state whose name equals the
                        // upper-cased Aadhaar state and loads its districts, where the Aadhaar
                        // district is selected in turn.
                        if (!ADHAAR_LOCAL_STATE.equals("")) {
                            try {

                                spnStateLocal.setSelection(list_stateName.indexOf((ADHAAR_LOCAL_STATE.toUpperCase())));
                                getDistrictDetailsAndsetdapter("localAdapater");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }



                        // Native state shares the name list but gets its own adapter, so the two
                        // spinners select independently.
                        CustomSpinnerAdapter customNativeStateSpinnerAdapter = new CustomSpinnerAdapter(DashboardActivity.this, list_stateName, 0);
                        spnStateNative.setAdapter(customNativeStateSpinnerAdapter);

                        JSONArray DocumentsArray = jsonObject.getJSONArray("DashBoardComboLoad5");
                        list_documentId.clear();
                        list_documentName.clear();
                        list_folderName.clear();
                        // Rebuilds the attachment list from scratch, one entry per document in
                        // reply order, which keeps entry i aligned with spinner position i + 1.
                        list_AdditionalAttachments.clear();

                        list_documentId.add(0);
                        list_folderName.add("sa");
                        list_documentName.add("Select Attachment");

                        for (int i = 0; i < DocumentsArray.length(); i++) {

                            JSONObject documentObject = DocumentsArray.getJSONObject(i);

                            list_documentId.add(documentObject.getInt("DocumentMasterID"));
                            list_documentName.add(documentObject.getString("DocumentName"));
                            list_folderName.add(documentObject.getString("DocumentFolderName"));

                            // WebCompulsory becomes the entry's status, so compulsory documents
                            // start added and shown. Document id "5" is also marked default, which
                            // hides its delete link, and gets ADHAAR_NO as its number; other
                            // compulsory documents can be removed.
                            if (documentObject.getString("WebCompulsory").equals("true")){

                                if (documentObject.getString("DocumentMasterID").equals("5")){
                                    AdditionalAttachments attachments = new AdditionalAttachments(

                                            documentObject.getString("DocumentMasterID"),
                                            documentObject.getString("DocumentFolderName"),
                                            documentObject.getString("DocumentName"),
                                            documentObject.getString("WebCompulsory"),
                                            "",
                                            "true",
                                            ADHAAR_NO,
                                            null);
                                    list_AdditionalAttachments.add(attachments);
                                }else {
                                    AdditionalAttachments attachments = new AdditionalAttachments(

                                            documentObject.getString("DocumentMasterID"),
                                            documentObject.getString("DocumentFolderName"),
                                            documentObject.getString("DocumentName"),
                                            documentObject.getString("WebCompulsory"),
                                            "",
                                            "false",
                                            "",
                                            null);
                                    list_AdditionalAttachments.add(attachments);
                                }

                            }else{
                                // Optional documents keep the WebCompulsory text as status, so
                                // they stay hidden until added from the spinner.
                                AdditionalAttachments attachments = new AdditionalAttachments(

                                        documentObject.getString("DocumentMasterID"),
                                        documentObject.getString("DocumentFolderName"),
                                        documentObject.getString("DocumentName"),
                                        documentObject.getString("WebCompulsory"),
                                        "",
                                        "false",
                                        "",
                                        null);
                                list_AdditionalAttachments.add(attachments);
                            }



                        }

                        CustomSpinnerAdapter customDocumentSpinnerAdapter = new CustomSpinnerAdapter(DashboardActivity.this, list_documentName, 0);
                        spnAttachemnts.setAdapter(customDocumentSpinnerAdapter);


                        // The recycler adapter is created only here, after the list it reads is
                        // complete.
                        adapter = new AdditionalAttachmentsRecyclerViewAdapter();
                        recyclerview_AdditionalAttachments.setAdapter(adapter);



                        try {
                            JSONArray PaymentModeArray = jsonObject.getJSONArray("DashBoardComboLoad6");
                            list_PaymentModeMasterID.clear();
                            list_PaymentModeName.clear();
                            list_PaymentModeMasterID.add(0);
                            list_PaymentModeName.add("Select Payment Mode");

                            for (int i = 0; i < PaymentModeArray.length(); i++) {
                                JSONObject paymentModeJsonObject = PaymentModeArray.getJSONObject(i);
                                list_PaymentModeMasterID.add(paymentModeJsonObject.getInt("PaymentModeMasterID"));
                                list_PaymentModeName.add(paymentModeJsonObject.getString("PaymentModeName"));
                            }

                            CustomSpinnerAdapter customPaymentModeSpinnerAdapter = new CustomSpinnerAdapter(DashboardActivity.this, list_PaymentModeName, 0);
                            spnPaymentMode.setAdapter(customPaymentModeSpinnerAdapter );
                        } catch (Exception e) {

                        }



                        try {
                            JSONArray BankArray = jsonObject.getJSONArray("DashBoardComboLoad7");
                            list_BankName.clear();
                            list_BankMasterID.clear();
                            list_BankMasterID.add("0");
                            list_BankName.add("Select Bank Name");

                            for (int i = 0; i < BankArray.length(); i++) {
                                JSONObject bankJsonObject = BankArray.getJSONObject(i);
                                list_BankMasterID.add(bankJsonObject.getString("BankMasterID"));
                                list_BankName.add(bankJsonObject.getString("BankName"));
                            }

                            CustomSpinnerAdapter customBankNameSpinnerAdapter = new CustomSpinnerAdapter(DashboardActivity.this, list_BankName, 0);
                            spnBankName.setAdapter(customBankNameSpinnerAdapter );
                        } catch (Exception e) {

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    Snackbar.make(coordinatorLayout,"No data found...",Snackbar.LENGTH_SHORT).show();
                }

                try {

                    // Hidden once the reply is handled, whichever branch it took.
                    hideDialog();

                }catch (Exception e){
                    Toast.makeText(context,e.toString(),Toast.LENGTH_SHORT).show();
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                // Timeout and network failures offer Retry or Exit, where Exit closes the task;
                // the dialogs cannot be dismissed any other way.
                if (error instanceof TimeoutError) {
                    if (!((Activity) context).isFinishing()){
                        try{
                            hideDialog();
                            AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
                            builder.setCancelable(false);
                            builder.setTitle("Alert")
                                    .setMessage("Request Timeout. Poor Connection.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getAllComboDetailsFromServer();
                                        }
                                    })
                                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            finishAffinity();

                                        }
                                    })
                                    .show();
                        }catch (Exception e){

                        }
                    }

                } else if (error instanceof ServerError) {

                    // A server error is reported as a session problem: OK clears the session
                    // affinity and opens the login screen on top of this activity, which stays in
                    // the back stack.
                    if (!((Activity) context).isFinishing()){
                        try{
                            hideDialog();
                            AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
                            builder.setCancelable(false);
                            builder.setTitle("Alert")
                                    .setMessage("Please Login and Select Company.")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            sessionManager.clearAffinity();
                                            startActivity(new Intent(DashboardActivity.this,LoginActivity.class));
                                        }
                                    })

                                    .show();
                        }catch (Exception e){

                        }
                    }


                } else if (error instanceof NetworkError) {

                    if (!((Activity) context).isFinishing()){
                        try{
                            hideDialog();
                            AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
                            builder.setCancelable(false);
                            builder.setTitle("Alert")
                                    .setMessage("Check Network Connection and Try Again.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getAllComboDetailsFromServer();
                                        }
                                    })
                                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            finishAffinity();

                                        }
                                    })
                                    .show();
                        }catch (Exception e){

                        }
                    }

                } else {

                    if (!((Activity) context).isFinishing()){
                        try{
                            hideDialog();
                            AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
                            builder.setCancelable(false);
                            builder.setTitle("Alert")
                                    .setMessage(error.toString() + ". Please contact Administrator.")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            sessionManager.clearAffinity();
                                            finishAffinity();
                                        }
                                    })

                                    .show();
                        }catch (Exception e){

                        }
                    }

                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("inputType", "j");
                params.put("userID", userDetails.get("userid"));
                params.put("DBName", userDetails.get("compnayDatabase"));
                // Version text checked by the server; a "LOCKED" reply above means it was refused.
                params.put("Version", "28");

                Log.d(TAG, "Params : "+params.toString());

                return params;
            }
        };

        // 10-second timeout with Volley's default single retry and multiplier 1, so up to 10 s and
        // then up to 20 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(stringRequest);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        try {
            getMenuInflater().inflate(R.menu.dash_board, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Each menu action leaves this activity: company selection and the Aadhaar screen are
        // started first, and logout is handed to SessionManager.
        if (item.getItemId() == R.id.action_company_selection) {

            Intent i = new Intent(context, CompanySelectionActivity.class);
            startActivity(i);
            finish();

        } else if (item.getItemId() == R.id.action_logout) {
            sessionManager.logoutUser();
            finish();
        } else if (item.getItemId() == R.id.action_aadhar) {
            Intent ii = new Intent(context, GetAadharDeailsActivity.class);
            startActivity(ii);
            finish();
        }


        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Back does not go to a previous screen: Yes finishes this activity and those below it
        // with the same affinity, and No only closes the question.
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("Alert").setMessage("Do you wish to exit?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
            }
        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                })
                .show();

    }

    /**
     * Both helpers check isFinishing first, because showing or dismissing a dialog of a finishing
     * activity can throw; exceptions from the dialog itself are swallowed.
     */
    private void hideDialog() {
        if (!((Activity) context).isFinishing()) {
            if (spotsDialog.isShowing()) {
                try {
                    spotsDialog.dismiss();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Showing is skipped when the dialog is already up, so nested calls do not stack; one
     * hideDialog then hides it for all of them.
     */
    private void showdialog() {
        if (!((Activity) context).isFinishing()) {

            if (!spotsDialog.isShowing()) {
                try {
                    spotsDialog.show();
                } catch (Exception e) {

                }
            }

        }

    }

    /**
     * Dismisses the progress dialog so its window is not left attached to a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (spotsDialog != null) {
            spotsDialog.dismiss();
            spotsDialog = null;
        }
    }

    /**
     * Search list for bank branches. originalList keeps the full set; countryList is what getView
     * reads, replaced by each filter result. The base ArrayAdapter holds the list passed in,
     * list_AllBankBranchData, so the clear and add calls in publishResults change that list as
     * well, while originalList is untouched.
     */
    private class MyCustomBranchAdapter extends ArrayAdapter<Country> {
        private ArrayList<Country> countryList = new ArrayList<Country>();
        private ArrayList<Country> originalList;

        private CountryFilter filter;

        MyCustomBranchAdapter(Context context, int textViewResourceId,
                              ArrayList<Country> countryList) {
            super(context, textViewResourceId, countryList);
            this.countryList.addAll(countryList);
            originalList = new ArrayList<Country>();
            originalList.addAll(countryList);
        }

        @NonNull
        @Override
        public Filter getFilter() {
            // One filter object per adapter, created on first use.
            if (filter == null) {
                filter = new DashboardActivity.MyCustomBranchAdapter.CountryFilter();
            }
            return filter;
        }

        private class CountryFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is case-insensitive: the lower-cased input has to appear in the
                // lower-cased toString text of a Country. Empty input returns the original list
                // itself rather than a copy.
                constraint = constraint.toString().toLowerCase();
                FilterResults result = new FilterResults();
                if (constraint.toString().length() > 0) {
                    ArrayList<Country> filteredItems = new ArrayList<Country>();

                    for (int i = 0, l = originalList.size(); i < l; i++) {
                        Country country = originalList.get(i);
                        if (country.toString().toLowerCase().contains(constraint))
                            filteredItems.add(country);
                    }
                    result.count = filteredItems.size();
                    result.values = filteredItems;
                } else {
                    synchronized (this) {
                        result.values = originalList;
                        result.count = originalList.size();
                    }
                }
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the rows with the result: countryList is swapped for getView, and the
                // base list is cleared and refilled so the row count matches it.
                countryList = (ArrayList<Country>) results.values;
                notifyDataSetChanged();
                clear();
                for (int i = 0, l = countryList.size(); i < l; i++)
                    add(countryList.get(i));
                notifyDataSetInvalidated();
            }
        }

        @SuppressLint({"InflateParams", "SetTextI18n"})
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Reuses the row view and its ViewHolder when one is passed in, inflating only for new
            // rows.
            final DashboardActivity.MyCustomBranchAdapter.ViewHolder holder;
            Log.v("ConvertView", String.valueOf(position));
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.simple_textview, null);
                holder = new DashboardActivity.MyCustomBranchAdapter.ViewHolder();
                holder.text1 = (TextView) convertView.findViewById(R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (DashboardActivity.MyCustomBranchAdapter.ViewHolder) convertView.getTag();
            }

            // countryList and the base list hold the same items in the same order after each
            // filter, so position indexes both.
            final Country country = countryList.get(position);

            holder.text1.setText(country.getBranchName() + " - " + country.getBranchIfsc());

            holder.text1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // A tap fills the branch and IFSC fields, closes the dialog and stores where
                    // this branch's id sits in list_BankBranchMasterID. Example: id 42 stored at
                    // index 3 sets positionBranch to 3; an id not in the list gives -1, which
                    // submit turns into "0".
                    txtBankBranchName.setText(country.getBranchName());
                    txtIfsCode.setText(country.getBranchIfsc());
                    dialogBankBranch.cancel();
                    positionBranch = list_BankBranchMasterID.indexOf(Integer.parseInt(country.getBranchId()));
                }
            });


            return convertView;

        }

        private class ViewHolder {

            TextView text1;
        }
    }


    /**
     * Checks one document number's length against the server's rule for that document, off the
     * main thread through HttpHandler. Tasks started with execute run one after another, so iii
     * ends up holding the outcome of the last check to finish.
     */
    @SuppressLint("StaticFieldLeak")
    private class getLengthCheck extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Each task shows the shared dialog and hides it on completion, so with several checks
            // the first to finish hides it while the others still run.
            showdialog();
        }

        @Override
        protected String doInBackground(String... params) {

            // The request passes params[0] as the entered length, params[1] as the document id,
            // and params[2] (label) and params[3] (array index) come back through the result
            // string; params[3] must be a valid index into both documentLengths and lengthMatches.
            String url = "https://service.example/WebService.asmx/lengthCheck" + "?inputType=j&length=" + params[0] + "&id=" + params[1] + "&controlId=0&DBName=" +
                    dbhandler.convertEncodedString(userDetails.get("compnayDatabase"));
            HttpHandler sh = new HttpHandler();
            Log.d(TAG, "URL getLengthCheck : " + url);

            String jsonStr = sh.makeServiceCall(url);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    JSONArray jsonArray = jsonObject.getJSONArray("checkLength");
                    // Only the first element of "checkLength" is read; a JSON error counts as a
                    // failed service call.
                    documentLengths[Integer.parseInt(params[3])] = jsonArray.getJSONObject(0).getString("DocumentLength");
                    // A required length of "0" means the document has no length rule. Otherwise
                    // the reply has to equal the entered length as text. Example: number "AB12345"
                    // has length 7; a reply of "10" is a mismatch, so the flag becomes false and
                    // iii 1; "07" would also not equal "7".
                    if (documentLengths[Integer.parseInt(params[3])].contentEquals("0")) {
                        iii = 0;
                        lengthMatches[Integer.parseInt(params[3])] = true;
                    } else if (!documentLengths[Integer.parseInt(params[3])].contentEquals(params[0].trim())) {
                        iii = 1;
                        lengthMatches[Integer.parseInt(params[3])] = false;
                    } else {
                        iii = 0;
                        lengthMatches[Integer.parseInt(params[3])] = true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return "null";
                }
                return params[2] + ":" + params[3];
            } else {
                // The literal "null" marks a failed service call or reply; onPostExecute tests for
                // this text, not for a null reference.
                return "null";
            }


        }

        @Override
        protected void onPostExecute(String result) {
            hideDialog();
            if (!result.contentEquals("null")) {
                String arr[] = result.split(":");

                // Only a mismatch is reported, naming the document and its required length.
                if (!lengthMatches[Integer.parseInt(arr[1])]) {
                    Toast.makeText(context, arr[0] + " length should be " + documentLengths[Integer.parseInt(arr[1])], Toast.LENGTH_SHORT).show();
                }
                subCount = 0;
                // Unboxing each flag throws if any slot of lengthMatches was left null, so every
                // slot must be set before the last check completes.
                for (Boolean flag : lengthMatches) {
                    if (flag) {
                        subCount++;
                    }
                }
                // Sends only when every added document has a true flag and the latest check
                // matched. Example: two added documents where the first mismatched give flags
                // false and true, subCount 1 against mainCount 2, so nothing is sent.
                if (subCount == mainCount && iii == 0) {
                    SendEmployeeDetailsToServerPOST();
                }

            } else {
                Toast.makeText(context, "Network error", Toast.LENGTH_SHORT).show();

            }
            // Save is enabled again after every check, matched or not.
            btnSave.setEnabled(true);

        }

    }

    //----------------------------------------- Additional Attachments Recyclerview class -------------------------------------

    public class AdditionalAttachmentsRecyclerViewAdapter extends RecyclerView.Adapter<AdditionalAttachmentsRecyclerViewAdapter.MyViewHolder> {
        /**
         * Rows are bound for every attachment entry; entries that are not added are bound as fully
         * hidden rows, which keeps adapter positions equal to list indexes.
         */
        AdditionalAttachmentsRecyclerViewAdapter() {
        }

        @NonNull
        @Override
        public AdditionalAttachmentsRecyclerViewAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.row_single_additional_attachements, parent, false);
            return new AdditionalAttachmentsRecyclerViewAdapter.MyViewHolder(itemView);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // position is captured by the listeners below, so they act on the entry bound here; a
            // later rebind of this holder replaces them.
            if (list_AdditionalAttachments.get(position).getDocumentStatus().equals("true")) {
                holder.llmain.setVisibility(View.VISIBLE);
                holder.cvDocumentUI.setVisibility(View.VISIBLE);

                if (list_AdditionalAttachments.get(position).getBitmap() != null) {
                    holder.imgAttachments.setVisibility(View.VISIBLE);
                    holder.imgAttachments.setImageBitmap(list_AdditionalAttachments.get(position).getBitmap());
                } else {
                    holder.imgAttachments.setVisibility(View.GONE);
                }

                holder.txtAttachmentTitle.setVisibility(View.VISIBLE);
                holder.txtAttachmentName.setVisibility(View.VISIBLE);
                holder.btnAttachment.setVisibility(View.VISIBLE);
                holder.btnAttachment.setVisibility(View.VISIBLE);
                holder.edtNo.setVisibility(View.VISIBLE);

                holder.edtNoWrapper.setVisibility(View.VISIBLE);

                holder.edtNo.setText(list_AdditionalAttachments.get(position).getDocumentNo());

                // The number of document id "5" is locked only when it came from an Aadhaar
                // response: it has to be non-empty and ADHAAR_RESPONSE has to still be set. Every
                // other case leaves the field editable.
                if (list_AdditionalAttachments.get(position).getDocumentMasterid().equals("5")) {
                    if (!list_AdditionalAttachments.get(position).getDocumentNo().equals("")) {
                        if (!ADHAAR_RESPONSE.equals("")) {
                            holder.edtNo.setEnabled(false);
                        } else {
                            holder.edtNo.setEnabled(true);
                        }
                    } else {
                        holder.edtNo.setEnabled(true);
                    }
                } else {
                    holder.edtNo.setEnabled(true);
                }

                // Copies the typed number into the entry whenever focus enters or leaves the
                // field; this is the only place typed numbers reach the list.
                holder.edtNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        list_AdditionalAttachments.get(position).setDocumentNo(holder.edtNo.getText().toString().trim());
                    }
                });

                // Only entries flagged default, which the combo load does for document id "5",
                // hide the delete link.
                if (list_AdditionalAttachments.get(position).getIsDefaultDocument().equals("true")) {
                    holder.txtAttachmentDelete.setVisibility(View.GONE);
                } else {
                    holder.txtAttachmentDelete.setVisibility(View.VISIBLE);
                }


                holder.cvDocumentUI.setVisibility(View.VISIBLE);
                holder.llmain.setVisibility(View.VISIBLE);
                holder.txtAttachmentTitle.setText(list_AdditionalAttachments.get(position).getDocumentName());
                // Shows the returned file name once uploaded, otherwise an " Upload <name>"
                // prompt.
                if (list_AdditionalAttachments.get(position).getReturnFileName().equals("")) {
                    holder.txtAttachmentName.setText(" Upload  " + list_AdditionalAttachments.get(position).getDocumentName());
                } else {
                    holder.txtAttachmentName.setText(list_AdditionalAttachments.get(position).getReturnFileName());
                }
                holder.edtNo.setHint(list_AdditionalAttachments.get(position).getDocumentName()+" No ");

                // Choosing a new file clears the stored file name and bitmap first, so cancelling
                // the picker leaves the row empty; CURRENT_POSITION, IMAGEID and singleHolder tell
                // the result handler which row to fill.
                holder.btnAttachment.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onClick(View v) {
                        DOCUMENTTYPE = "";
                        IMAGEID = list_AdditionalAttachments.get(position).getDocumentMasterid();

                        list_AdditionalAttachments.get(position).setReturnFileName("");
                        list_AdditionalAttachments.get(position).setBitmap(null);
                        holder.txtAttachmentName.setText("Upload " + list_AdditionalAttachments.get(position).getDocumentName());

                        holder.imgAttachments.setVisibility(View.GONE);

                        CURRENT_POSITION = position;
                        selectImage("additionalAttahments");

                        singleHolder = holder;
                    }
                });

                // Deleting only hides the entry: it is rebuilt with status "false" and keeps its
                // file name, number and bitmap, so adding it again from the spinner restores them.
                holder.txtAttachmentDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context, "Document Deleted", Toast.LENGTH_SHORT).show();
                        AdditionalAttachments adm = new AdditionalAttachments(list_AdditionalAttachments.get(position).getDocumentMasterid(), list_AdditionalAttachments.get(position).getDocumentFolderName(),
                                list_AdditionalAttachments.get(position).getDocumentName(), "false",
                                list_AdditionalAttachments.get(position).getReturnFileName(),
                                list_AdditionalAttachments.get(position).getIsDefaultDocument(), list_AdditionalAttachments.get(position).getDocumentNo(), list_AdditionalAttachments.get(position).getBitmap());
                        list_AdditionalAttachments.set(position, adm);
                        adapter.notifyItemChanged(spnAttachemnts.getSelectedItemPosition());
                        adapter.notifyDataSetChanged();
                    }
                });

            } else {
                // Hidden rows still take a slot in the recycler, with every part set to GONE.
                holder.llmain.setVisibility(View.GONE);
                holder.cvDocumentUI.setVisibility(View.GONE);
                holder.imgAttachments.setVisibility(View.GONE);
                holder.txtAttachmentTitle.setVisibility(View.GONE);
                holder.txtAttachmentName.setVisibility(View.GONE);
                holder.btnAttachment.setVisibility(View.GONE);
                holder.edtNo.setVisibility(View.GONE);

                holder.edtNoWrapper.setVisibility(View.GONE);


                holder.txtAttachmentDelete.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return list_AdditionalAttachments.size();
        }

        /**
         * Holds the row's views, looked up once per inflated row.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private final CardView cvDocumentUI;
            private final LinearLayout llmain;
            private final ImageView imgAttachments;
            private final TextView txtAttachmentTitle;
            private final TextView txtAttachmentName;
            private final TextView txtAttachmentDelete;
            private final TextView btnAttachment;

            private final EditText edtNo;
            private final TextInputLayout edtNoWrapper;


            MyViewHolder(View view) {
                super(view);

                cvDocumentUI = view.findViewById(R.id.cvDocumentUI);
                llmain = view.findViewById(R.id.llmain);
                imgAttachments = view.findViewById(R.id.imgAttachments);
                txtAttachmentTitle = view.findViewById(R.id.txtAttachmentTitle);
                txtAttachmentName = view.findViewById(R.id.txtAttachmentName);
                btnAttachment = view.findViewById(R.id.btnAttachment);
                edtNo = view.findViewById(R.id.edtNo);
                edtNoWrapper = view.findViewById(R.id.edtNoWrapper);
                txtAttachmentDelete = view.findViewById(R.id.txtAttachmentDelete);
            }
        }


    }


    /**
     * Asks the server whether an employee with this Aadhaar number already exists and then either
     * blocks the registration or prefills the form from ADHAAR_RESPONSE. doInBackground maps the
     * reply to "true" for "EXIST", "false" for "NOT EXIST" and "" for anything else or any
     * failure.
     */
    @SuppressLint("StaticFieldLeak")
    private class CheckEmpAadharExist extends AsyncTask<String, Void, String> {

        /**
         * res starts empty, so a reply that is neither text falls into the "" case; aadhaarno
         * keeps the number for Retry.
         */
        String res = "", aadhaarno;

        @Override
        protected String doInBackground(String... strings) {

            String url = "https://hr-portal.example/WebService.asmx/CheckEmpAadharExist?inputType=j&AadharCardNo=" + strings[0] + "&DBName=" + dbhandler.convertEncodedString(userDetails.get("compnayDatabase"));

            HttpHandler httpHandler = new HttpHandler();
             aadhaarno = strings[0];

            Log.d(TAG, "URL getLengthCheck : " + url);
            String jsonString = "";

            try {
                // If the service call returns null, trim throws and the catch turns it into the ""
                // result.
                jsonString = httpHandler.makeServiceCall(url);
                jsonString = jsonString.trim();

                if (jsonString.contentEquals("EXIST"))
                {
                   res = "true";
                }
                else if (jsonString.contentEquals("NOT EXIST"))
                {
                    res = "false";
                }
            } catch (Exception e) {
                res = "";
            }
            return res;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showdialog();
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String empdata) {

            hideDialog();

            // Already registered: the stored Aadhaar data is cleared, so the restart triggered by
            // OK takes the plain path and loads the dropdowns directly.
            if (empdata.contentEquals("true"))
            {
                ADHAAR_RESPONSE = "";
                sessionManager.setAadhaarDetailsResponse("","","");
                edtAdhaarNo.setText("");

                cvAdhaarDetails.setVisibility(View.GONE);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(DashboardActivity.this);
                alertDialog.setCancelable(false);
                alertDialog.setTitle("Alert")
                        .setMessage("Employee already registered")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                            public void onClick(DialogInterface dialog, int which)
                            {

                                Intent obj = new Intent(context, DashboardActivity.class);
                                startActivity(obj);
                                finish();
                            }
                        }).show();
            }
            else if (empdata.contentEquals(""))
            {
                // Could not tell: Retry reruns the check with the same number; Cancel clears the
                // Aadhaar data in the same click, before the new instance runs onCreate, even
                // though startActivity is called first.
                cvAdhaarDetails.setVisibility(View.GONE);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(DashboardActivity.this);
                alertDialog.setCancelable(false);
                alertDialog.setTitle("Alert")
                        .setMessage("Could not verify Employee. Check Internet Connection and try again.")
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                            public void onClick(DialogInterface dialog, int which)
                            {

                                new CheckEmpAadharExist().execute(aadhaarno);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {

                                Intent obj = new Intent(context, DashboardActivity.class);
                                startActivity(obj);
                                ADHAAR_RESPONSE = "";
                                edtAdhaarNo.setText("");
                                sessionManager.setAadhaarDetailsResponse("","","");
                                finish();
                            }
                        })
                        .show();
            }
            else if (empdata.contentEquals("false")) {
                JSONObject jsonObject = null;
                try {


                    // Not registered: the card is shown and each field is read in its own try
                    // block, so a missing key only leaves that field empty or unchanged.
                    cvAdhaarDetails.setVisibility(View.VISIBLE);

                    jsonObject = new JSONObject(ADHAAR_RESPONSE);

                    String name = "";
                    try {
                        name = jsonObject.getJSONObject("e_Kyc").getJSONObject("Poi").getString("Name");
                    } catch (Exception e) {
                        name = "";
                    }

                    // The Aadhaar name fills the first-name field whole; middle and last name are
                    // left as they are.
                    edtFirstName.setText(name);
                    edtAdhaarName.setText(name);

                    try {
                        // Joining date is set to today in dd-MM-yyyy, day padded, without the
                        // server check the picker path runs; the picker itself writes the day
                        // unpadded.
                        String date_ = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
                        edtJoiningDate.setText(date_);
                    } catch (Exception e) {
                        edtJoiningDate.setText("");
                    }

                    try {
                        // Birth date is copied as the Aadhaar text, also without the server check.
                        edtBirthDate.setText(jsonObject.getJSONObject("e_Kyc").getJSONObject("Poi").getString("Dob"));
                    } catch (Exception e) {
                        edtBirthDate.setText("");
                    }


                    try {
                        edtAdhaarDOB.setText(jsonObject.getJSONObject("e_Kyc").getJSONObject("Poi").getString("Dob"));
                    } catch (Exception e) {
                        edtAdhaarDOB.setText("");
                    }

                    String pincode = "";
                    try {
                        // Pincode, district and post office overwrite the local fields only when
                        // present; the district fills the city field.
                        pincode = jsonObject.getJSONObject("e_Kyc").getJSONObject("Poa").getString("pc");
                    } catch (Exception e) {
                    }
                    if (!pincode.equals("")) {
                        edtPincodeLocal.setText(pincode);
                    }


                    String city = "";
                    try {
                        city = jsonObject.getJSONObject("e_Kyc").getJSONObject("Poa").getString("dist");
                    } catch (Exception e) {
                    }
                    if (!city.equals("")) {
                        edtCityLocal.setText(city);
                    }

                    try {
                        // A non-empty "co" value fills the father's name; the Aadhaar card shows
                        // it even when empty.
                        String co = jsonObject.getJSONObject("e_Kyc").getJSONObject("Poa").getString("co");
                        if (!co.equals("")) {
                            edtFatherName.setText(co);
                        }

                        edtAdhaarFatherName.setText(co);
                    } catch (Exception e) {
                        edtAdhaarFatherName.setText("");
                    }


                    String street = "", loc = "", landmark = "", dist = "", po = "";
                    try {
                        street = jsonObject.getJSONObject("e_Kyc").getJSONObject("Poa").getString("street") + ",";
                    } catch (Exception e) {
                    }

                    try {
                        loc = loc + jsonObject.getJSONObject("e_Kyc").getJSONObject("Poa").getString("loc") + " , ";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        landmark = landmark + jsonObject.getJSONObject("e_Kyc").getJSONObject("Poa").getString("landmark") + " , ";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    street = street + loc + landmark;

                    edtAddress1Local.setText(street);

                    // The Aadhaar address card adds district, pincode and state to the same three
                    // parts in the same way.
                    String address = "";
                    try {
                        address = jsonObject.getJSONObject("e_Kyc").getJSONObject("Poa").getString("street") + ",";
                    } catch (Exception e) {
                    }

                    try {
                        address = address + jsonObject.getJSONObject("e_Kyc").getJSONObject("Poa").getString("loc") + " , ";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        address = address + jsonObject.getJSONObject("e_Kyc").getJSONObject("Poa").getString("landmark") + " , ";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        address = address + jsonObject.getJSONObject("e_Kyc").getJSONObject("Poa").getString("dist") + " , ";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        address = address + jsonObject.getJSONObject("e_Kyc").getJSONObject("Poa").getString("pc") + " , ";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        address = address + jsonObject.getJSONObject("e_Kyc").getJSONObject("Poa").getString("state") + " , ";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    edtAdhaarAddress.setText(address);

                    try {
                        // Kept for the combo load, which selects state, district and gender from
                        // these once the lists arrive.
                        ADHAAR_LOCAL_STATE = jsonObject.getJSONObject("e_Kyc").getJSONObject("Poa").getString("state");
                    } catch (Exception e) {
                        ADHAAR_LOCAL_STATE = "";
                    }

                    try {
                        ADHAAR_LOCAL_DISTRICT = jsonObject.getJSONObject("e_Kyc").getJSONObject("Poa").getString("dist");
                    } catch (Exception e) {
                        ADHAAR_LOCAL_DISTRICT = "";
                    }

                    try {
                        ADHAAR_GENDER = jsonObject.getJSONObject("e_Kyc").getJSONObject("Poi").getString("Gender");
                    } catch (Exception e) {
                        ADHAAR_GENDER ="";
                    }

                    try {
                        // Displayed gender is "Female" when the value contains "f" in any case and
                        // "Male" for any other value.
                        if (jsonObject.getJSONObject("e_Kyc").getJSONObject("Poi").getString("Gender").toLowerCase().contains("f")) {
                            edtAdhaarGender.setText("Female");
                        } else {
                            edtAdhaarGender.setText("Male");
                        }
                    } catch (Exception e) {
                        edtAdhaarGender.setText("");
                    }

                    try {
                        ADHAAR_NO = jsonObject.getString("Aadhar_Id");
                        edtAdhaarNo.setText(ADHAAR_NO);
                    } catch (Exception e) {
                        edtAdhaarNo.setText("");
                    }

                    try {
                        po = jsonObject.getJSONObject("e_Kyc").getJSONObject("Poa").getString("po");
                    } catch (Exception e) {
                    }
                    if (!po.equals("")) {
                        edtPostOfficeLocal.setText(po);
                    }

                    try {
                        dist = jsonObject.getJSONObject("e_Kyc").getJSONObject("Poa").getString("dist");
                    } catch (Exception e) {
                    }
                    if (!dist.equals("")) {
                        edtCityLocal.setText(dist);
                    }

                    // Photo

                    String photo = "";
                    try {
                        photo = jsonObject.getJSONObject("e_Kyc").getString("Photo");
                    }
                    catch (Exception e){
                        photo = "";
                    }
                    // The photo is hidden first and shown only when a Base64 value is present and
                    // has been decoded.
                    imgAdhaarProfilePic.setVisibility(View.GONE);
                    if (!photo.equals("")){
                        Bitmap bitmap = dbhandler.decodeBase64(photo);
                        imgAdhaarProfilePic.setImageBitmap(bitmap);
                        imgAdhaarProfilePic.setVisibility(View.VISIBLE);
                    }

                    // Stored Aadhaar data is cleared once read, so the next start of this activity
                    // goes straight to loading dropdowns; ADHAAR_RESPONSE still holds the JSON for
                    // submit and for the document number lock.
                    sessionManager.setAadhaarDetailsResponse("","","");

                    if (!((Activity) context).isFinishing()) {
                        try {

                            // The dropdowns load last so the Aadhaar state, district, gender and
                            // number are already set when the combo reply is parsed.
                            getAllComboDetailsFromServer();

                        } catch (Exception e) {
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }
}
