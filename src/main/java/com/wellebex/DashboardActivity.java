package com.wellebex;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import com.wellebex.helper.Country;
import com.wellebex.pojo.AdditionalAttachments;
import com.wellebex.session.SessionManager;

import dmax.dialog.SpotsDialog;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen for entering an employee's details, including Aadhaar data, native and local address,
 * bank details, posting order, personal attachments and additional attachments. Most lists below
 * are kept in pairs (an id list and a name list), and the two lists of a pair share positions.
 */
public class DashboardActivity extends AppCompatActivity {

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
    private String ADHAAR_RESPONSE = "";
    private String ADHAAR_NO = "";
    /**
     * The request codes here (0, 1, 2, 10, 11, 12) must stay distinct from one another, so that
     * each activity result can be matched to the request that started it.
     */
    private int LEFT_THUMB_ACTIVITY = 10;
    private int RIGHT_THUMB_ACTIVITY = 11;
    private int SIGNATURE_ACTIVITY = 12;
    private Switch switchPersonalDetails, switchAdditionalAttachment;
    private Bitmap bitmap;
    private int REQUEST_CAMERA = 0;
    private int SELECT_FILE = 1;
    private int REQUEST_PDF = 2;
    /**
     * This is set when the object is constructed, before onCreate. It only refers to the activity
     * itself, and it is no use for anything that needs the activity to be set up first.
     */
    private Context context = DashboardActivity.this;
    private HashMap<String, String> userDetails = new HashMap<String, String>();

    int valCount = 0, mainCount = 0, subCount = 0, iii = 0;

    private double LATTITUDE;
    private double LONGTITUDE;

    /**
     * This holds the last date picked. m keeps the picker's zero-based month, so 0 means January.
     */
    private int y, m, d;
    private String showsdate;
    static final int DATE_PICKER_ID = 1111;
    private boolean IsError = false;

    private String TAG = DashboardActivity.class.getSimpleName();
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
    int positionBranch = 0;

    private ArrayList<String> list_IFSCode = new ArrayList<>();


    private ArrayList<Integer> list_designationId = new ArrayList<>();
    private ArrayList<String> list_designationName = new ArrayList<>();
    ArrayList<String> spnDesignationItems = new ArrayList<>();
    int spnDesignationPosition = 0;
    private ArrayList<Integer> list_MartialStatusMasterID = new ArrayList<>();
    private ArrayList<String> list_MartialStatusName = new ArrayList<>();


    private ArrayList<String> list_clientName = new ArrayList<>();
    private ArrayList<String> list_clientId = new ArrayList<>();
    private ArrayList<String> list_siteName = new ArrayList<>();
    private ArrayList<String> list_siteId = new ArrayList<>();
    private ArrayList<Integer> list_documentId = new ArrayList<>();
    private ArrayList<String> list_documentName = new ArrayList<>();
    private ArrayList<String> list_folderName = new ArrayList<>();


    private ArrayList<Integer> list_stateId = new ArrayList<>();
    private ArrayList<String> list_stateName = new ArrayList<>();

    private ArrayList<String> list_local_district = new ArrayList<>();
    private ArrayList<Integer> list_local_district_id = new ArrayList<>();
    private ArrayList<String> list_native_district = new ArrayList<>();
    private ArrayList<Integer> list_native_district_id = new ArrayList<>();
    private ArrayList<String> list_native_taluka = new ArrayList<>();
    private ArrayList<Integer> list_native_taluka_id = new ArrayList<>();
    private ArrayList<String> list_local_taluka = new ArrayList<>();
    private ArrayList<Integer> list_local_taluka_id = new ArrayList<>();
    private ArrayList<AdditionalAttachments> list_AdditionalAttachments = new ArrayList<>();
    private AdditionalAttachmentsRecyclerViewAdapter adapter;

    AdditionalAttachmentsRecyclerViewAdapter.MyViewHolder singleHolder;

    private ImageView imgPhotoAttachments, imgLeftThumbAttachments, imgRigthThumbAttachments, imgSignatureAttachments,
            imgAdhaarProfilePic;

    private Spinner spnDistrictLocal;
    private Spinner spnTalukaLocal;
    private Spinner spnStateLocal;

    private Spinner spnBranch;

    private String TAG_PHOTO = "userImg";
    private String TAG_LEFT_THUMB = "userLeftThumb";
    private String TAG_RIGHT_THUMB = "userRightThumb";
    private String TAG_SIGNATURE = "userSign";
    private String BASE64STRING = "";
    private String PERSONAL_ATTACHMENT_IMAGE_NAME = "";
    private String PERSONAL_ATTACHMENT_SIGNATURE_NAME = "";
    private String PERSONAL_ATTACHMENT_LEFT_THUMB_NAME = "";
    private String PERSONAL_ATTACHMENT_RIGHT_THUMB_NAME = "";
    private String ADHAAR_LOCAL_STATE = "";
    private String ADHAAR_LOCAL_DISTRICT = "";
    private String ADHAAR_GENDER = "";
    private String BINARYSTRING_LEFT = "";
    private String BINARYSTRING_RIGHT = "";

    private Spinner spnSite, spnClient, spnPaymentMode, spnMaritalStatus, spnBankName;
    private ArrayList<Country> list_AllBankBranchData = new ArrayList<>();

    private Button btnSave;
    private RecyclerView recyclerview_AddditionalAttachemnts;

    private EditText edtMobileno;
    private String IMAGEID = "";
    private int CURRNET_POSITION = 0;

    TextView txtIfsCode;
    private String DOCUMENTTYPE = "";
    String[] val;
    /**
     * This selects which field a picked date goes to. It must be set to one of the names handled
     * in pickerListener before the picker is shown. Its starting value is "", which matches no
     * case.
     */
    private String DATETYPE = "";
    private CardView cvAdhaarDetails;
    private String pictureImagePath = "";
    String filepath = "";

    Dialog dialogBankBranch;
    MyCustomBranchAdapter customBankBranchAdapter;
    SpinnerDialog spinnerDialog;
    Boolean booleenArray[];

    Boolean goo;


    // Formats the picked date as d-MM-yyyy and hands it to the field selected by DATETYPE
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            y = selectedYear;
            m = selectedMonth;
            d = selectedDay;

            // The picker gives a zero-based month, so 1 is added before it is shown. Months up to
            // 9 are padded to two digits, but the day is never padded. For example, day 5 and
            // selectedMonth 2 give "5-03-" followed by the year.
            if ((m + 1) <= 9) {
                int month1 = m + 1;
                String value = "0" + month1;
                showsdate = d + "-" + value + "-" + y;
            } else {
                showsdate = d + "-" + (m + 1) + "-" + y;
            }
            // A switch on a String throws NullPointerException if the value is null. Any value
            // that matches no case leaves every field unchanged.
            switch (DATETYPE) {


                case "EffectDate":
                    // The effect date field is not written here. The text is passed on as it
                    // stands, and verifyEffectDate decides what to do with it.
                    verifyEffectDate(showsdate);
                    break;

                case "JoiningDate":
                    // Any effect date already entered is cleared whenever a joining date is
                    // picked. This happens before the server check starts.
                    edtEffectDate.setText("");
                    GetJoiningDateValidationFromServer(showsdate);
                    // The joining date is written to the field straight after the validation call,
                    // whatever that call's result turns out to be.
                    edtJoiningDate.setText(showsdate);
                    break;

                case "SinceResidanceDate":
                    edtSinceResidanceDateLocal.setText(showsdate);
                    break;
                case "BirthDate":
                    // As with the effect date, the birth date field is not set by this listener.
                    // Only the formatted text is passed on.
                    GetBirthDateValidationFromServer(showsdate);
                    break;
            }
        }
    };

}
