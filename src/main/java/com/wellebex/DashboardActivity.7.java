package com.wellebex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.wellebex.app.MyApplication;
import com.wellebex.pojo.AdditionalAttachments;
import com.wellebex.session.SessionManager;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity {

    private Spinner spnBranch,spnGender,spnMotherTongue,
                        spnMaritalStatus,spnAttachemnts,spnStateLocal,spnStateNative,spnPaymentMode,spnBankName;
    private TextView spnDesignation;
    private Context context = this;
    private CoordinatorLayout coordinatorLayout;
    private SessionManager sessionManager;
    private HashMap<String, String> userDetails = new HashMap<>();
    SpinnerDialog spinnerDialog;
    ArrayList<String>spnDesignationItems=new ArrayList<>();
    int spnDesignationPosition=0;
    private int d;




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

    private ArrayList<Integer> list_designationId = new ArrayList<>();
    private ArrayList<String> list_designationName = new ArrayList<>();


    private ArrayList<Integer> list_MartialStatusMasterID = new ArrayList<>();
    private ArrayList<String> list_MartialStatusName = new ArrayList<>();

    private ArrayList<Integer> list_documentId = new ArrayList<>();
    private ArrayList<String> list_documentName = new ArrayList<>();
    private ArrayList<String> list_folderName = new ArrayList<>();

    private ArrayList<Integer> list_stateId = new ArrayList<>();
    private ArrayList<String> list_stateName = new ArrayList<>();

    private ArrayList<AdditionalAttachments> list_AdditionalAttachments = new ArrayList<>();


    private String ADHAAR_LOCAL_STATE="";
    private String ADHAAR_GENDER="";
    private	String ADHAAR_NO="";



    private AdditionalAttachmentsRecyclerViewAdapter adapter;

    private RecyclerView recyclerview_AddditionalAttachemnts ;


    /**
     * Loads every dashboard dropdown in one POST and fills the spinners from the JSON. A progress
     * dialog is shown first and hidden once a success response has been handled; on the error
     * paths it is hidden only when the activity is not finishing.
     */
    private void getAllComboDetailsFromServer(){

        showdialog();


        String url = "https://portal.example/WebService.asmx/dashBoardComboLoad";
        Log.d(TAG,"URL LOAD ALL COMBO VALUES :"+url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                // An exact "LOCKED" reply means the app version sent in the request params is no
                // longer accepted. The user can only clear the session and close every activity in
                // the task.
                if(response.contentEquals("LOCKED")){
                    // Showing a dialog on a finishing activity fails, so the check is made first
                    // and any exception from the show is swallowed.
                    if (!((Activity) context).isFinishing()){
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
                            // The dialog is not cancelable, so the only way out is the button,
                            // which clears the session and exits.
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
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        JSONArray branchArray = jsonObject.getJSONArray("DashBoardComboLoad");
                        list_branchId.clear();
                        list_branchName.clear();

                        // Index 0 of every id/name pair is a placeholder with id 0, so a spinner
                        // position maps straight to the same index in the id list. Keep the two
                        // lists the same length and in the same order.
                        list_branchId.add(0);
                        list_branchName.add("Select Branch");

                        for (int i=0;i<branchArray.length();i++){

                            JSONObject branchJsonObject = branchArray.getJSONObject(i);

                            list_branchId.add(branchJsonObject.getInt("BranchMasterID"));
                            list_branchName.add(branchJsonObject.getString("BranchName"));

                        }

                        CustomSpinnerAdapter custombranchSpinnerAdapter = new CustomSpinnerAdapter(DashboardActivity.this,list_branchName,1);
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
                        spnGender.setAdapter(customGenderSpinnerAdapter );

                        /* Setting spnGender according to the aadhaar response*/
                        if (ADHAAR_GENDER.toUpperCase().equals("F")) {
                            // These positions assume the server sends the genders in a fixed
                            // order, with "M" first and "F" second after the placeholder. If that
                            // order changes, the wrong gender is preselected.
                            spnGender.setSelection(2);
                        } else if (ADHAAR_GENDER.toUpperCase().equals("M")) {
                            spnGender.setSelection(1);
                        }


                        // Mother tongue, designation, payment mode and bank are each in their own
                        // try block, so a missing or malformed array leaves only that spinner
                        // empty. The other arrays are read directly, and a failure there jumps to
                        // the outer catch, which skips every later spinner.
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
                            // The designation list has no placeholder entry, so the dialog
                            // position i indexes list_designationId directly.
                            spinnerDialog=null;

                            for (int i = 0; i < designationArray.length(); i++) {

                                JSONObject designationJsonObject = designationArray.getJSONObject(i);

                                list_designationId.add(designationJsonObject.getInt("DesignationMasterID"));
                                list_designationName.add(designationJsonObject.getString("DesignationName"));
                                // spnDesignationItems is never cleared here, so each reload (for
                                // example through Retry) appends the names again. The dialog then
                                // lists them twice while list_designationId is rebuilt, and
                                // positions past the first copy no longer match an id.
                                spnDesignationItems.add(designationJsonObject.getString("DesignationName"));

                            }





                            // The searchable dialog is rebuilt on every load so that it shows the
                            // current item list.
                            spinnerDialog=new SpinnerDialog(DashboardActivity.this,spnDesignationItems,"Select Designation",R.style.DialogAnimations_SmileWindow,"Cancel");// With 	Animation
                            spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
                                @Override
                                public void onClick(String s, int i) {
                                    spnDesignation.setText(s);
                                    // Only the position is stored. The designation id is looked up
                                    // later from list_designationId at this index.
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



                        // An empty ADHAAR_LOCAL_STATE means there is no Aadhaar state to
                        // preselect. The spinner then keeps the placeholder and districts are not
                        // loaded here.
                        if (!ADHAAR_LOCAL_STATE.equals("")) {
                            try {

                                // Matching uses the upper-cased Aadhaar state, so it finds an
                                // entry only if the server's state names are upper case too. A
                                // miss makes indexOf return -1, and that setSelection call falls
                                // into the catch below.
                                spnStateLocal.setSelection(list_stateName.indexOf((ADHAAR_LOCAL_STATE.toUpperCase())));
                                // The district list depends on the selected local state, so it is
                                // requested only after the selection has been set.
                                getDistrictDetailsAndsetdapter("localAdapater");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }



                        // Native state shares list_stateName with local state, so both spinners
                        // index the same id list. They use separate adapter instances so each can
                        // keep its own selection.
                        CustomSpinnerAdapter customNativeStateSpinnerAdapter = new CustomSpinnerAdapter(DashboardActivity.this, list_stateName, 0);
                        spnStateNative.setAdapter(customNativeStateSpinnerAdapter);

                        JSONArray DocumentsArray = jsonObject.getJSONArray("DashBoardComboLoad5");
                        list_documentId.clear();
                        list_documentName.clear();
                        list_folderName.clear();
                        list_AdditionalAttachments.clear();

                        list_documentId.add(0);
                        // This is a filler entry for the placeholder row. It keeps list_folderName
                        // aligned by index with list_documentId and list_documentName.
                        list_folderName.add("sa");
                        list_documentName.add("Select Attachment");

                        for (int i = 0; i < DocumentsArray.length(); i++) {

                            JSONObject documentObject = DocumentsArray.getJSONObject(i);

                            list_documentId.add(documentObject.getInt("DocumentMasterID"));
                            list_documentName.add(documentObject.getString("DocumentName"));
                            list_folderName.add(documentObject.getString("DocumentFolderName"));

                            // Every document becomes an attachment row. Only a compulsory document
                            // with id 5 is prefilled with ADHAAR_NO and the "true" flag. All the
                            // others start empty with "false".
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


                        // The recycler adapter is created only after list_AdditionalAttachments
                        // has been filled, so it binds to the finished list.
                        adapter = new AdditionalAttachmentsRecyclerViewAdapter();
                        recyclerview_AddditionalAttachemnts.setAdapter(adapter);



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
                            // Bank ids are kept as strings, unlike the other id lists, so the
                            // placeholder id is the string "0".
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

                // The dialog is hidden after a successful response whatever the parse result. If
                // hideDialog itself throws, the message is shown as a toast.
                try {

                    hideDialog();

                }catch (Exception e){
                    Toast.makeText(context,e.toString(),Toast.LENGTH_SHORT).show();
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                // On a timeout or network failure the user gets Retry, which sends the whole
                // request again and clears and refills every list, or Exit, which closes the task.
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

                    // A server error is handled as a lost or invalid company session. The session
                    // is cleared and login is started, but this activity stays on the back stack.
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

                    // Any other Volley error shows its text to the user, clears the session and
                    // exits.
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

                // userid and compnayDatabase must be stored under exactly these key spellings in
                // userDetails. A missing key sends a null value in the form params.
                params.put("inputType", "j");
                params.put("userID", userDetails.get("userid"));
                params.put("DBName", userDetails.get("compnayDatabase"));
                // The server checks this version value and answers "LOCKED" when it is no longer
                // supported.
                params.put("Version", "28");

                Log.d(TAG, "Params : "+params.toString());

                return params;
            }
        };

        // Each attempt waits 10 seconds, with Volley's default retry count and backoff multiplier.
        // A timeout reaches the error listener only after those retries are used up.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(stringRequest);


    }

}
