package com.wellebex;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.jraska.falcon.Falcon;
import com.wellebex.animation.PulseAnimation;
import com.wellebex.app.MyApplication;
import com.wellebex.database.dbhandler;
import com.wellebex.pojo.AdditionalAttachments;
import com.wellebex.session.SessionManager;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity {

    private Context context = this;
    private SessionManager sessionManager;

    private EditText edtFirstName,edtMiddleName,edtLastName,edtMobileno,edtFatherName,edtJoiningDate,edtBirthDate;
    private TextView spnDesignation,txtBankBranchName;
    CheckBox chkExistingEsic,chkExistingPf;
    private Spinner spnBranch,spnGender,spnMotherTongue,spnMaritalStatus,spnPaymentMode,spnBankName;
    private Button btnSave;

    private HashMap<String, String> userDetails = new HashMap<>();
    private double LATTITUDE;
    private double LONGTITUDE;

    int spnDesignationPosition = 0;

    private ArrayList<Integer> list_branchId = new ArrayList<>();
    private ArrayList<Integer> list_genderId = new ArrayList<>();
    private ArrayList<Integer> list_PaymentModeMasterID = new ArrayList<>();
    private ArrayList<Integer> list_BankBranchMasterID = new ArrayList<>();

    int positionBranch = 0;

    private ArrayList<Integer> list_designationId = new ArrayList<>();
    private ArrayList<Integer> list_MartialStatusMasterID = new ArrayList<>();

    private EditText edtAddress1Local,edtAddress2Local,edtCityLocal,edtpoliceStationLocal,edtPincodeLocal,edtSinceResidanceDateLocal,edtPostOfficeLocal;
    private EditText edtAddress1Native,edtAddress2Native,edtCityNative,edtpoliceStationNative,edtPincodeNative,edtContactPersonNative,edtContactPersonMobileNoNative,edtPostOfficeNative;

    private Spinner spnStateLocal,spnDistrictLocal,spnTalukaLocal,spnStateNative,spnDistrictNative,spnTalukaNative;

    private ArrayList<Integer> list_stateId = new ArrayList<>();

    private String PERSONAL_ATTACHMENT_IMAGE_NAME = "";
    private String PERSONAL_ATTACHMENT_SIGNATURE_NAME="";
    private String PERSONAL_ATTACHMENT_LEFT_THUMB_NAME="";
    private String PERSONAL_ATTACHMENT_RIGHT_THUMB_NAME="";

    private TextView txtLeftThumb,txtRightThumb;
    private TextView txtPhoto,txtSignature;
    private ImageView imgPhotoAttachments,imgSignatureAttachments,imgLeftThumbAttachments,imgRigthThumbAttachments;

    private EditText edtBankAccountNumber;

    private EditText edtUanNo;
    private EditText edtBankAccountNumberPassword;
    private EditText edtPf;
    private EditText edtEsicNo;

    private String BINARYSTRING_LEFT="";
    private String BINARYSTRING_RIGHT="";

    TextView txtIfsCode;

    private String ADHAAR_RESPONSE="";

    Boolean goo;

    private CardView cvAdhaarDetails;

    private Bitmap bitmap;

    private ArrayList<Integer> list_local_district_id = new ArrayList<>();
    private ArrayList<Integer> list_native_district_id = new ArrayList<>();
    private ArrayList<Integer> list_native_taluka_id = new ArrayList<>();
    private ArrayList<Integer> list_local_taluka_id = new ArrayList<>();

    private ArrayList<AdditionalAttachments> list_AdditionalAttachments = new ArrayList<>();

    private Spinner spnSite,spnClient;
    private ArrayList<String> list_clientId = new ArrayList<>();
    private ArrayList<String> list_siteId = new ArrayList<>();

    private EditText edtEffectDate;

    /**
     * Submits the whole onboarding form as one POST. It only runs while goo is true, and it clears
     * goo at once, so a second tap cannot queue a second request. The form's values are read
     * later, when Volley builds the request body in getParams, not at the time of this call.
     */
    private void SendEmployeeDetailsToServerPOST() {

        // Guard against double submission. Once goo is false, this method does nothing but
        // re-enable the save button until goo is set true again.
        if(goo){
            goo=false;
            showdialog();

            StringRequest eReq = new StringRequest(Request.Method.POST, "https://payroll-service.example/WebService.asmx/AppDashboardDataSave2", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // the server wraps the registration number in a JSON array
                    final String finalResponse = response.replace("[\"","").replace("\"]","");
                    try{
                        // A reply of "0" means no registration number was issued. In that case the
                        // form is left as it is and no success dialog is shown.
                        if (!finalResponse.contentEquals("0")){
                            // Reset every field and spinner to its first entry so the next
                            // employee starts from a blank form. Spinner position 0 is the
                            // placeholder entry in each list.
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
                            // spnDesignation is a TextView, so its chosen index is kept separately
                            // in spnDesignationPosition. Both must be reset together, or the next
                            // submit sends the old designation id.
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

                            // Clear the uploaded attachment names so they are not sent again with
                            // the next employee.
                            PERSONAL_ATTACHMENT_SIGNATURE_NAME="";
                            PERSONAL_ATTACHMENT_LEFT_THUMB_NAME="";
                            PERSONAL_ATTACHMENT_RIGHT_THUMB_NAME="";
                            PERSONAL_ATTACHMENT_IMAGE_NAME="";

                            cvAdhaarDetails.setVisibility(View.GONE);



                            imgPhotoAttachments.setVisibility(View.GONE);
                            imgSignatureAttachments.setVisibility(View.GONE);
                            imgRigthThumbAttachments.setVisibility(View.GONE);
                            imgLeftThumbAttachments.setVisibility(View.GONE);
                            txtPhoto.setText("");
                            txtSignature.setText("");
                            txtLeftThumb.setText("");
                            txtRightThumb.setText("");

                            // Drop the stored Aadhaar details for this employee now that the
                            // record is saved.
                            sessionManager.setAadhaarDetailsResponse("","","");
                            // Hide the progress dialog before the success dialog is shown, so the
                            // two never overlap.
                            hideDialog();

                            final Dialog dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.success_layout);

                            // If the animation resource cannot be found, the success dialog is
                            // still shown, just without the animation.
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


                            // Show the registration number without its JSON array wrapper, for
                            // example ["EMP123"] becomes EMP123.
                            txtRegistrationNo.setText(finalResponse);


                            // The number pulses for 600 ms each way, going back and forth without
                            // end, until the dialog is closed.
                            PulseAnimation.create().with(txtRegistrationNo)
                                    .setDuration(600)
                                    .setRepeatCount(ValueAnimator.INFINITE)
                                    .setRepeatMode(ValueAnimator.REVERSE)
                                    .start();

                            btnok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Restart this activity as a fresh instance, so every list and
                                    // flag starts over, including goo if it is set on creation.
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
                                        // Screenshots go into a PayrollScreenshot folder on
                                        // external storage. mkdir simply returns false if the
                                        // folder already exists.
                                        String extStorageDirectory = Environment.getExternalStorageDirectory().toString() + "/PayrollScreenshot";
                                        File mkDirFile = new File(extStorageDirectory);
                                        mkDirFile.mkdir();

                                        // Each screenshot file is named after the registration
                                        // number, so saving twice for the same employee overwrites
                                        // the earlier file.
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



                            // The success dialog cannot be dismissed by back or an outside tap.
                            // The user has to press OK, which reloads the screen.
                            dialog.setCancelable(false);
                            // The window is sized after setContentView so that the dialog fills
                            // the screen width.
                            Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                            dialog.show();




                        }
                    }catch (Exception e){
                        // Any exception while resetting the form or building the dialog ends up
                        // here, and the raw response text is shown for diagnosis.
                        hideDialog();
                        e.printStackTrace();
                        Toast.makeText(context, "JSON RESPONSE Error " + finalResponse, Toast.LENGTH_SHORT).show();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Each error type gets its own alert. Timeout and network errors offer Retry,
                    // which calls this method again. A server error only offers Ok.
                    if(volleyError instanceof TimeoutError) {
                        // Do not show an alert on an activity that is finishing, because showing a
                        // dialog there would throw. Any such exception is swallowed.
                        if (!((Activity) context).isFinishing()){
                            try {
                                hideDialog();
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DashboardActivity.this);
                                alertDialogBuilder.setCancelable(true);
                                alertDialogBuilder.setTitle("Alert").setMessage("Request Timeout. Poor Connection.").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                    @Override
                                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                    public void onClick(DialogInterface arg0, int btn) {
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
                        // Unclassified errors show a dialog that cannot be cancelled. Its Ok
                        // button clears the session affinity.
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
                    // The body is form fields. Each section of the form is a JSON string inside
                    // one of these fields, and inputType "j" goes alongside them.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("inputType", "j");


                    Map<String, String> Pd = new HashMap<String, String>();
                    // Each spinner's selected position is used as an index into its matching id
                    // list, so each list must be filled in the same order as its spinner's
                    // adapter.
                    Pd.put("selectedBranchID", String.valueOf(list_branchId.get(spnBranch.getSelectedItemPosition())));
                    Pd.put("joiningDate", edtJoiningDate.getText().toString());
                    Pd.put("birthDate", edtBirthDate.getText().toString());
                    Pd.put("mobileNo", edtMobileno.getText().toString().trim());
                    // Free-text name fields go through dbhandler.convertEncodedString before being
                    // sent. Dates and the mobile number are sent as typed, with the mobile number
                    // trimmed.
                    Pd.put("firstName",  dbhandler.convertEncodedString(edtFirstName.getText().toString()));
                    Pd.put("middleName",  dbhandler.convertEncodedString(edtMiddleName.getText().toString()));
                    Pd.put("lastName", dbhandler.convertEncodedString(edtLastName.getText().toString()));
                    Pd.put("fatherName",  dbhandler.convertEncodedString(edtFatherName.getText().toString()));
                    // motherTongue is always sent empty, whatever spnMotherTongue shows.
                    Pd.put("motherTongue", "");
                    // Designation uses the stored index, because its widget is a TextView and not
                    // a spinner.
                    Pd.put("designation", String.valueOf(list_designationId.get(spnDesignationPosition)));
                    Pd.put("Gender", String.valueOf(list_genderId.get(spnGender.getSelectedItemPosition())));
                    Pd.put("MaritalStatus", String.valueOf(list_MartialStatusMasterID.get(spnMaritalStatus.getSelectedItemPosition())));




                    params.put("PersonalDetails", new JSONObject(Pd).toString());

                    Map<String, String> Bd = new HashMap<String, String>();

                    // Payment mode and bank branch fall back to "0" when the id list is empty or
                    // shorter than the selected index, for example when no bank was chosen.
                    try {
                        Bd.put("PaymentMode", String.valueOf(list_PaymentModeMasterID.get(spnPaymentMode.getSelectedItemPosition())));
                    }catch (Exception e){
                        Bd.put("PaymentMode","0");
                    }

                    try{
                        // The bank branch comes from positionBranch, which is set outside this
                        // request, not from a spinner read here.
                        Bd.put("BankBranch", String.valueOf(list_BankBranchMasterID.get(positionBranch)));
                    }catch (Exception e){
                        Bd.put("BankBranch","0");
                    }

                    Bd.put("BankAccountNo", String.valueOf(edtBankAccountNumber.getText().toString().trim()));
                    // The checkboxes are sent as "1" or "0" rather than as true or false.
                    Bd.put("ExMemOfEsic", String.valueOf(chkExistingEsic.isChecked() ? "1" : "0"));
                    Bd.put("EsicNo", String.valueOf(edtEsicNo.getText().toString().trim()));
                    Bd.put("ExMemOfPf", String.valueOf(chkExistingPf.isChecked()? "1" : "0"));
                    Bd.put("PfNo", String.valueOf(edtPf.getText().toString().trim()));
                    Bd.put("UanNo", String.valueOf(edtUanNo.getText().toString().trim()));
                    params.put("BankDetails", new JSONObject(Bd).toString());



                    Map<String, String> LocalD = new HashMap<String, String>();
                    LocalD.put("locAddress1", dbhandler.convertEncodedString(edtAddress1Local.getText().toString()));
                    LocalD.put("locAddress2", dbhandler.convertEncodedString(edtAddress2Local.getText().toString()));

                    // When the state, district or taluka lists are not loaded, or the index is
                    // outside them, "0" is sent so the request is still built.
                    try{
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

                    // The native address uses the same state id list as the local address, but its
                    // own district and taluka lists.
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


                    // Only the attachment file names are sent here, together with the two binary
                    // strings for the thumbs. An empty name means no file.
                    Map<String, String> PersonalAttachmentd = new HashMap<String, String>();
                    PersonalAttachmentd.put("photo", PERSONAL_ATTACHMENT_IMAGE_NAME);
                    PersonalAttachmentd.put("sign", PERSONAL_ATTACHMENT_SIGNATURE_NAME);
                    PersonalAttachmentd.put("leftThumb", PERSONAL_ATTACHMENT_LEFT_THUMB_NAME);
                    PersonalAttachmentd.put("rightThumb", PERSONAL_ATTACHMENT_RIGHT_THUMB_NAME);
                    PersonalAttachmentd.put("BinaryStringLeft", BINARYSTRING_LEFT);
                    PersonalAttachmentd.put("BinaryStringRight", BINARYSTRING_RIGHT);
                    params.put("PersonalAttachment", new JSONObject(PersonalAttachmentd).toString());

                    // The spellings LATTITUDE and LONGTITUDE are the parameter keys the server
                    // reads, so they have to stay as they are.
                    params.put("LATTITUDE", String.valueOf(LATTITUDE));
                    params.put("LONGTITUDE", String.valueOf(LONGTITUDE));

                    // selected documents as "masterId:fileName:documentNo," entries
                    StringBuilder AdditionalFinalD=new StringBuilder();
                    // Only attachments whose status is the string "true" are included. For
                    // example, two chosen documents give "3:a.jpg:X1,5:b.pdf:Y2,", with a trailing
                    // comma after each entry, and no chosen documents give an empty string.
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
                    // The user id and company database come from the session map. The key
                    // "compnayDatabase" must match how that map was filled.
                    params.put("userID", userDetails.get("userid"));
                    params.put("DBName", userDetails.get("compnayDatabase"));
                    params.put("adhaarJSON", ADHAAR_RESPONSE);

                    // The effect date is sent trimmed, and as an empty string when it is blank.
                    if(edtEffectDate.getText().toString().trim().contentEquals("")){
                        params.put("postingOrderEffectDate", "");
                    }else{
                        params.put("postingOrderEffectDate", edtEffectDate.getText().toString().trim());
                    }

                    try {
                        // Client position 0 is the "none" entry and is sent as an empty id. Other
                        // positions index list_clientId, and an empty list also falls back to an
                        // empty id.
                        if(spnClient.getSelectedItemPosition()==0){
                            params.put("selectedClientID", "");
                        }else{
                            params.put("selectedClientID", list_clientId.get(spnClient.getSelectedItemPosition()));
                        }
                    }catch (Exception e){
                        params.put("selectedClientID", "");
                    }

                    try {
                        // The site works the same way as the client: position 0 or a lookup
                        // failure sends an empty id.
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
            // Timeout of 30000 ms with one retry and a backoff multiplier of 1f. The retry also
            // waits 30 s, so a failing request can take about 60 s before the error listener runs.
            eReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
            MyApplication.getInstance().addToRequestQueue(eReq);
        }
        // This runs straight after the request is queued, not when it finishes. The button is
        // enabled again while the request is still in flight, and goo is what blocks a resend.
        btnSave.setEnabled(true);
    }

}
