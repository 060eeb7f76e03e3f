package com.wellebex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.wellebex.pojo.AdditionalAttachments;
import com.wellebex.session.SessionManager;

import dmax.dialog.SpotsDialog;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

/**
 * Single-screen employee registration form. It is split into collapsible sections (Aadhaar,
 * personal, bank, posting order, local and native address, personal and additional attachments),
 * and each section is shown or hidden by its own Switch. Several fields used here are declared
 * outside the lines shown, including DATETYPE, ADHAAR_RESPONSE, ADHAAR_NO,
 * list_AdditionalAttachments, list_folderName, list_documentName and the TAG_* constants.
 */
public class DashboardActivity extends AppCompatActivity {


    private TextView txtPhoto, txtLeftThumb, txtRightThumb, txtSignature,spnDesignation, txtBankBranchName;

    TextView txtIfsCode;

    private Context context = this;
    private HashMap<String, String> userDetails = new HashMap<>();

    private double LATTITUDE;
    private double LONGTITUDE;

    private int d;
    private int m;
    private int y;

    private CoordinatorLayout coordinatorLayout;

    private SpotsDialog spotsDialog;

    private SessionManager sessionManager;

    private Spinner spnBranch, spnClient, spnSite, spnGender, spnMotherTongue, spnPaymentMode, spnBankName, spnMaritalStatus, spnStateLocal, spnDistrictLocal, spnTalukaLocal, spnStateNative, spnDistrictNative, spnTalukaNative, spnAttachemnts;

    private EditText edtFirstName, edtMiddleName, edtLastName, edtFatherName, edtMobileno, edtPincodeLocal,
            edtAddress1Local, edtAddress2Local, edtCityLocal, edtpoliceStationLocal, edtPostOfficeLocal, edtAddress1Native, edtAddress2Native,
            edtCityNative, edtPincodeNative, edtpoliceStationNative, edtPostOfficeNative, edtContactPersonNative, edtContactPersonMobileNoNative,
            edtAdhaarName, edtAdhaarDOB, edtAdhaarGender, edtAdhaarAddress, edtAdhaarNo, edtAdhaarFatherName,edtBankAccountNumber,edtBankAccountNumberPassword,edtEsicNo,edtPf,edtUanNo;

    private TextInputLayout edtFirstNameWrapper,edtBankAccountNumberWrapper,edtBankAccountNumberPasswordWrapper,
            edtMobilenoWrapper,edtPincodeLocalWrapper,edtPincodeNativeWrapper,edtJoiningDateWrapper,edtEffectDateWrapper,edtBirthDateWrapper;

    private EditText edtJoiningDate, edtBirthDate, edtEffectDate, edtSinceResidanceDateLocal;

    private ImageView imgRigthThumbAttachments, imgLeftThumbAttachments, imgPhotoAttachments, imgSignatureAttachments,imgAdhaarProfilePic;

    private LinearLayout llAdhaarDetails, llPersonalDetails, llBankDetails, llPostingOrder, llLocalAddressDetails, llNativeAddressDetails, llAdditionalAttachment, llPersonalAttachment, llPhoto, llSignature, llLeftThumb, llRightThumb;

    private Switch switchPersonalDetails, switchAdditionalAttachment;

    private CheckBox chkSameAs;

    CheckBox chkExistingEsic, chkExistingPf;

    private Button btnSave;

    private String showsdate;

    private RecyclerView recyclerview_AddditionalAttachemnts;
    private CardView cvAdhaarDetails;

    private AdditionalAttachmentsRecyclerViewAdapter adapter;
    MyCustomBranchAdapter customBankBranchAdapter;

    SpinnerDialog spinnerDialog;
    Dialog dialogBankBranch;

    /**
     * The field booleenArray holds one slot per additional attachment. The save handler resets
     * every slot to false before each upload check starts.
     */
    Boolean[] booleenArray;
    Boolean goo;
    String[] val;
    /**
     * valCount is a 1-based running index over list_AdditionalAttachments, and it is passed as a
     * string to getLengthCheck. mainCount counts the attachments whose status is "true" in the
     * current save attempt. subCount and iii are reset to 0 on every save.
     */
    int valCount = 0;
    int mainCount = 0;
    int subCount = 0;
    int iii = 0;
    /**
     * IsError collects validation failures across the non-short-circuit checks in the save
     * handler. It is cleared at the start of every save click.
     */
    private boolean IsError = false;

    private String TAG = DashboardActivity.class.getSimpleName();

    /**
     * The list_BankMasterID list is indexed by the same position as spnBankName, so index 0 lines
     * up with the spinner's placeholder row.
     */
    private ArrayList<String> list_BankMasterID = new ArrayList<>();
    private ArrayList<String> list_clientName = new ArrayList<>();
    private ArrayList<String> list_clientId = new ArrayList<>();
    private ArrayList<String> list_siteName = new ArrayList<>();
    private ArrayList<String> list_siteId = new ArrayList<>();
    /**
     * The list_documentId list is indexed by spinner position of spnAttachemnts. Position 0 is the
     * placeholder, which makes it one ahead of list_AdditionalAttachments.
     */
    private ArrayList<Integer> list_documentId = new ArrayList<>();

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
        // The template floating button is wired up but always hidden, so its Snackbar never shows.
        fab.setVisibility(View.GONE);

        spotsDialog = new SpotsDialog(context);
        // The progress dialog can be dismissed with Back, so a user can cancel the spinner while a
        // request is still running.
        spotsDialog.setCancelable(true);

        Answers.getInstance().logContentView(new ContentViewEvent());

        // Page view event
        Answers.getInstance()
                .logContentView(new ContentViewEvent()
                        .putContentName("Applicaiton DashBoard")
                        .putContentType("Dashbaord")
                        .putContentId("Dashboard-100"));
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinateLayout);
        sessionManager = new SessionManager(context);
        // The title, the Aadhaar response and "userid" are all read from this map. Later code
        // calls .equals on these values directly, so the session must supply non-null strings for
        // those keys.
        userDetails = sessionManager.getSessionDetails();
        setTitle(userDetails.get("CompanyName"));


        cvAdhaarDetails = (CardView) findViewById(R.id.cvAdhaarDetails);

        llAdhaarDetails = (LinearLayout) findViewById(R.id.llAdhaarDetails);

        Switch switchAdhaarDetails = (Switch) findViewById(R.id.switchAdhaarDetails);

        switchPersonalDetails = (Switch) findViewById(R.id.switchPersonalDetails);

        llPersonalDetails = (LinearLayout) findViewById(R.id.llPersonalDetails);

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

        spnBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "Please Select" placeholder. Picking a real branch clears both
                // dependent spinners before getClient refills the client list. Picking the
                // placeholder instead rebuilds both lists with a single placeholder row whose id
                // is "0", which keeps the client and site lists index-aligned with their id lists.
                if (position != 0) {
                    spnClient.setAdapter(null);
                    spnSite.setAdapter(null);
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
        spnClient.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The same cascade applies one level down. A real client clears the site spinner
                // and reloads sites, while the placeholder leaves a single "Please Select Client"
                // row with id "0".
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

        final Calendar currDt = Calendar.getInstance();
        y = currDt.get(Calendar.YEAR);
        m = currDt.get(Calendar.MONTH);
        d = currDt.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH is 0-based, so 1 is added. Only the month is zero-padded and the day is
        // not. For example, 5 March 2024 becomes "5-03-2024".
        int currentMonth = m + 1;

        if (currentMonth <= 9) {
            String currentmonth = "0" + currentMonth;
            showsdate = d + "-" + (currentmonth) + "-" + y;
        } else {
            showsdate = d + "-" + (currentMonth) + "-" + y;
        }
        edtRegistrationDate.setText(showsdate);
        // The registration date is always today and cannot be edited.
        edtRegistrationDate.setEnabled(false);

        edtFirstName = (EditText) findViewById(R.id.edtFirstName);
        edtFirstNameWrapper = (TextInputLayout)findViewById(R.id.edtFirstNameWrapper);
        edtEffectDate = (EditText) findViewById(R.id.edtEffectDate);
        edtEffectDateWrapper = (TextInputLayout)findViewById(R.id.edtEffectDateWrapper);
        edtFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the error as soon as the first name becomes blank or whitespace only, and
                // clears it again once any non-blank text is entered.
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
        edtJoiningDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN opens the picker. DATETYPE records which field the shared
                // dialog 1111 should fill. Returning false lets the EditText keep handling the
                // touch as usual.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        DATETYPE = "JoiningDate";
                        showDialog(1111);
                        break;
                }
                return false;
            }
        });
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
        edtBankAccountNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Editing either account-number field clears the mismatch error on both, because
                // the save check always flags the two fields together.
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

        spnBankName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Branch name and IFSC are cleared on every bank change, including a change back
                // to the placeholder. Branches are fetched only for a real bank, using the master
                // id at the same position.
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
        txtBankBranchName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Dialog is built on every tap. It reuses the shared
                // customBankBranchAdapter, so the branch list and the filter text in it reflect
                // the bank most recently loaded. Before any bank is loaded the adapter is null,
                // and the list stays empty.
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
                        // The null check stops typing in the search box from failing before any
                        // branch list has been loaded.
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

        spnDesignation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // spinnerDialog is not created in onCreate. It must be built before the
                // designation field is tapped.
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

        spnStateLocal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                if (position != 0) {

                    // Choosing a new local state resets district and taluka before their list is
                    // reloaded. Position 0 is ignored, so clearing the state leaves the old
                    // district and taluka selections in place.
                    spnDistrictLocal.setSelection(0);
                    spnTalukaLocal.setSelection(0);
                    getDistrictDetailsAndsetdapter("localAdapater");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // spnDistrictLocal and spnTalukaLocal are assigned after the state listener is attached.
        // The listener body reads them only when a selection event fires.
        spnDistrictLocal = (Spinner) findViewById(R.id.spnDistrictLocal);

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

        spnStateNative.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                if (position != 0) {

                    // While "same as local" is checked, district and taluka are not reset here.
                    // This keeps the positions that were just copied from the local address.
                    if (!chkSameAs.isChecked()) {
                        spnDistrictNative.setSelection(0);
                        spnTalukaNative.setSelection(0);
                    }
                    // The state listener on spnStateNative reads chkSameAs. chkSameAs is looked up
                    // only further below, so it must already be assigned before any native state
                    // selection is delivered.
                    getDistrictDetailsAndsetdapter("nativeAdapater");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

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

        chkSameAs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Copies the local address into the native fields by spinner position. This
                // assumes the native state, district and taluka spinners hold the same lists in
                // the same order as the local ones. The native contact person and contact mobile
                // fields are not copied.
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

                    // District and taluka are reset only when not already at 0, which avoids a
                    // redundant selection change.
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

        Button btnLefftThumb = (Button) findViewById(R.id.btnLefftThumb);

        Button btnRightThumb = (Button) findViewById(R.id.btnRightThumb);

        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each upload button simply forwards to its row's click handler, so the button and
                // the row behave the same way.
                llPhoto.performClick();
            }
        });

        btnSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llSignature.performClick();
            }
        });

        btnLefftThumb.setOnClickListener(new View.OnClickListener() {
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

        imgRigthThumbAttachments = (ImageView) findViewById(R.id.imgRigthThumbAttachments);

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

        // A non-empty stored Aadhaar response shows the Aadhaar card and starts the existence
        // check for that Aadhaar number. In that branch getAllComboDetailsFromServer is not called
        // here. Any JSON error, including a missing "Aadhar_Id", is shown as a toast.
        if (!ADHAAR_RESPONSE.equals("")) {

            cvAdhaarDetails.setVisibility(View.VISIBLE);

            try {
                JSONObject obj = new JSONObject(ADHAAR_RESPONSE);
                ADHAAR_NO = obj.getString("Aadhar_Id");

                new CheckEmpAadharExist().execute(ADHAAR_NO);

            } catch (Exception e) {
                Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
            }

        } else {
            cvAdhaarDetails.setVisibility(View.GONE);
            cvAdhaarDetails.setVisibility(View.GONE);
             // Without a stored Aadhaar response, the dropdown data is loaded directly. Exceptions
             // from that call are silently ignored.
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

                // Tapping a personal attachment row discards the previous image name and preview
                // before a new image is picked. DOCUMENTTYPE tells the selection result which of
                // the four slots to fill.
                PERSONAL_ATTACHMENT_IMAGE_NAME = "";
                txtPhoto.setText("Upload Photo");
                imgPhotoAttachments.setVisibility(View.GONE);
                DOCUMENTTYPE = TAG_PHOTO;
                selectImage("personalAttahments");
            }
        });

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

        llRightThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onClick(View view) {
                PERSONAL_ATTACHMENT_RIGHT_THUMB_NAME = "";
                txtRightThumb.setText("Upload Right Thumb");
                imgRigthThumbAttachments.setVisibility(View.GONE);
                DOCUMENTTYPE = TAG_RIGHT_THUMB;
                selectImage("personalAttahments");
            }
        });

        switchAdditionalAttachment = (Switch) findViewById(R.id.switchAdditionalAttachment);

        llAdditionalAttachment = (LinearLayout) findViewById(R.id.llAdditionalAttachment);

        llAdditionalAttachment.setVisibility(View.GONE);

        recyclerview_AddditionalAttachemnts = (RecyclerView) findViewById(R.id.recyclerview_attachments);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        recyclerview_AddditionalAttachemnts.setLayoutManager(layoutManager);

        recyclerview_AddditionalAttachemnts.setNestedScrollingEnabled(true);

        ImageButton imgAddAttchement = (ImageButton) findViewById(R.id.imgAddAttachment);

        spnAttachemnts = (Spinner) findViewById(R.id.spnAttachemnts);


        imgAddAttchement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Spinner position p maps to list_AdditionalAttachments index p - 1, while
                // list_documentId, list_folderName and list_documentName are indexed by p. For
                // example, position 2 reads attachment index 1 but documentId index 2. Adding only
                // flips the status to "true" and keeps the existing file name, default flag,
                // document number and bitmap.
                if (spnAttachemnts.getSelectedItemPosition() != 0 && list_AdditionalAttachments.size() != 0) {

                    try {
                        // A document whose status is already "true" is not added twice, and a
                        // Snackbar is shown instead.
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


        // "userid" equal to "0" means no one is logged in, so the screen hands off to login and
        // finishes. Permissions and location are requested only for a logged-in user. The rest of
        // onCreate, including setting up the save button, still runs in both cases.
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
                    if (report.areAllPermissionsGranted()) {

                        // An empty or null LOCATION_PROVIDERS_ALLOWED string means location is
                        // switched off, so the system location settings screen is opened instead
                        // of reading coordinates. Coordinates are read only when all four
                        // permissions have been granted.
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
                    Toast.makeText(context, "Permissions denied by user", Toast.LENGTH_SHORT).show();

                }
            }).check();
        }


        //Button Save

        btnSave = (Button) findViewById(R.id.btnSave);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Save is disabled at once to block double submits. Every validation failure path
                // below turns it back on.
                btnSave.setEnabled(false);
                goo = true;
                IsError =false;
                iii = 0;
                mainCount = 0;
                subCount = 0;

                // The first group of checks is an else-if chain, so only the first failing
                // required field is reported. Toggling the section switch off and then on forces
                // the section open, even when it was already checked, before focus moves to the
                // failing field.
                if (spnBranch.getSelectedItemPosition() == 0)
                {
                    switchPersonalDetails.setChecked(false);
                    switchPersonalDetails.setChecked(true);
                    switchPersonalDetails.clearFocus();
                    spnBranch.setFocusable(true);
                    spnBranch.setFocusableInTouchMode(true);
                    spnBranch.requestFocus();
                    spnBranch.requestFocusFromTouch();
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

                    // These checks run together, not as an else-if chain, so all of their errors
                    // show at once. Each one is optional: an empty field passes, and a non-empty
                    // field must have exactly 10 digits for the mobile number or 6 for a pincode.
                    // Only the mobile number is trimmed.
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


                    adapter.notifyDataSetChanged();

                    // Every added additional document must already have a returned file name. Each
                    // one that is missing raises its own toast and reopens the attachments
                    // section.
                    for (int i = 0; i < (list_AdditionalAttachments).size(); i++) {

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

                    booleenArray = new Boolean[list_AdditionalAttachments.size()];

                    for (int z = 0; z < list_AdditionalAttachments.size(); z++) {
                        booleenArray[z] = false;

                        if (list_AdditionalAttachments.get(z).getDocumentStatus().equals("true")) {
                            mainCount++;
                        }
                    }
                    // Upload checks start only when every validation above passed. Each added
                    // document starts its own getLengthCheck, passing the length of its document
                    // number, its master id, its name and its 1-based position. Because iii is
                    // reset to 0 just before this loop, the condition on iii is always met here.
                    if (!IsError) {
                        val = new String[list_AdditionalAttachments.size()];
                        valCount = 0;
                        for (int j = 0; j < list_AdditionalAttachments.size(); j++) {
                            valCount++;

                            if (list_AdditionalAttachments.get(j).getDocumentStatus().equals("true") && iii == 0) {

                                new getLengthCheck().execute(String.valueOf((list_AdditionalAttachments.get(j).getDocumentNo().length())).trim(), list_AdditionalAttachments.get(j).getDocumentMasterid(), list_AdditionalAttachments.get(j).getDocumentName(), String.valueOf(valCount));
                            }
                        }
                    } else {
                        // On any failure the button is enabled again, so the user can fix the
                        // fields and retry.
                        Toast.makeText(context, "Fail", Toast.LENGTH_SHORT).show();
                        btnSave.setEnabled(true);
                    }
                }

            }
        });

        //======== Log Aadhaar response status to Answers
        if (!userDetails.get(SessionManager.KEY_ADHAAR_RESPONSE).equals("") && userDetails.get(SessionManager.KEY_ADHAAR_STATUS).equals("success")) {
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

}
