/*
 * Collects an identity check for either a new person or an existing employee, then routes the
 * outcome to the next screen. onCreate wires the new/existing radio buttons, the employee-code
 * field and its watcher. getAadharName runs EmpCodeCheck off the main thread, which stores the
 * verified code, id and name in UserData, and scanQr refuses the existing-employee path until that
 * name is set. The QR scanner, and the ConsentActivity started by the two transaction-id requests,
 * return through onActivityResult, which stores the response and a status in SessionManager and
 * opens DisplayAdhaarDetailsActivity on success or an alert leading to DashboardActivity
 * otherwise. The shared progress dialog is shown and hidden only through showdialog and
 * hideDialog.
 */
package com.wellebex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.wellebex.app.MyApplication;
import com.wellebex.database.dbhandler;
import com.wellebex.helper.HttpHandler;
import com.wellebex.helper.UserData;
import com.wellebex.qrscanner.MainActivity;
import com.wellebex.session.SessionManager;

import dmax.dialog.SpotsDialog;

import in.lanmerel.sdk.activity.ConsentActivity;
import in.lanmerel.sdk.utils.ConstantsUtil;
import in.lanmerel.sdk.utils.EnumRequestType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserData is used through static setters and getters, so every path that invalidates an employee
 * lookup clears its code, id and name together, keeping the three values consistent for scanQr.
 */
public class GetAadharDeailsActivity extends AppCompatActivity {
    private TextView response;
    private EditText etAadhaarNumber,etEmpCode;
    private Button btOTP,btBiometric;
    private CheckBox cbAuth,cbEkyc;
    /**
     * Progress dialog shown while EmpCodeCheck runs; it is cancelable, so the user can close it
     * with back while the lookup keeps running.
     */
    private SpotsDialog spotsDialog;
    /**
     * context is this activity, so the (Activity) casts made before every dialog succeed.
     */
    private Context context=this;
    /**
     * Replaced in onCreate by the session's map. getParams reads "CompanyName" and EmpCodeCheck
     * reads "compnayDatabase" from it, so the keys must match the session's spelling exactly.
     */
    private HashMap<String, String> userDetails = new HashMap<String, String>();
    private SessionManager sessionManager;
    /**
     * Reset at the start of each onActivityResult and set only for result code 5; the failure
     * branch parses it as JSON.
     */
    String showError = "";
    /**
     * Set by getTransactionIdOtp before ConsentActivity starts, and read when that activity's
     * result comes back.
     */
    private String AUTHENTICATION = "";
    private String MY_FILE_NAME="AdhaarJson.txt";
    /**
     * Sent both as ekycAadharNo in the form body and as the "key_adhaar" extra by the two
     * transaction-id requests.
     */
    String aadhaarNumber;
    private TextView txtEmpName;
    RadioButton radio_existing,radio_new;
    RadioGroup radioGroup;
    /**
     * Row holding the employee-code input; shown only on the existing-employee path.
     */
    LinearLayout llEmpCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_aadhar_deails);

        // The first call logs an event with no content fields; the second names this screen.
        Answers.getInstance().logContentView(new ContentViewEvent());
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Get Aadhar Details").putContentType("GetAdhaarData").putContentId("Aadhaar-101"));

        // userDetails is assigned once here, and all later reads in this class use that map rather
        // than asking sessionManager again.
        sessionManager=new SessionManager(context);
        userDetails=sessionManager.getSessionDetails();
        spotsDialog = new SpotsDialog(context);
        spotsDialog.setCancelable(true);
            setTitle("Get Adhaar Details");
            btOTP = (Button)findViewById(R.id.btOTP);
            btBiometric = (Button)findViewById(R.id.btBiometric);
            response = (TextView) findViewById(R.id.response);
            txtEmpName = (TextView) findViewById(R.id.txtEmpName);
            etAadhaarNumber=(EditText)findViewById(R.id.etAadhaarNumber);
            etEmpCode=(EditText)findViewById(R.id.etEmpCode);
            cbAuth = (CheckBox) findViewById(R.id.auth);
            cbEkyc = (CheckBox) findViewById(R.id.ekyc);
            radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
            radio_new = (RadioButton)findViewById(R.id.radio_new);
            radio_existing = (RadioButton)findViewById(R.id.radio_existing);
            llEmpCode=(LinearLayout)findViewById(R.id.llEmpCode);


        // Applies the layout's initial radio state: new hides the code row, existing shows it. If
        // neither is checked, the row keeps its layout visibility.
        if(radio_new.isChecked()){
            llEmpCode.setVisibility(View.GONE);
        }

        if(radio_existing.isChecked()){
            llEmpCode.setVisibility(View.VISIBLE);
        }


        // Switching to new discards any verified employee, so a stale one cannot reach the
        // scanner. It also hides the name label and the code row.
        radio_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserData.setEmpCode("");UserData.setEmpId("");UserData.setEmpName("");
                txtEmpName.setVisibility(View.GONE);
                llEmpCode.setVisibility(View.GONE);
            }
        });

        // Switching to existing only reveals the code row and moves focus to it; UserData stays
        // empty until getAadharName succeeds.
        radio_existing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llEmpCode.setVisibility(View.VISIBLE);
                etAadhaarNumber.clearFocus();
                etEmpCode.requestFocus();
            }
        });
        // After a successful lookup, any edit to the code clears UserData and the shown name, so
        // scanQr demands a fresh verification.
        etEmpCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Tests visibility rather than text, because a failed lookup leaves the label
                // hidden and UserData already cleared.
                if(txtEmpName.getVisibility()==View.VISIBLE){
                    UserData.setEmpCode("");UserData.setEmpId("");UserData.setEmpName("");
                    txtEmpName.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Makes the auth and eKYC checkboxes exclusive: ticking one unticks the other. Both can still
     * be unticked. The transaction-id requests then pick the eKYC request type, because they test
     * only cbAuth.
     */
    public void onSelect(View view)
    {
        switch (view.getId()) {
            case R.id.auth:
                cbEkyc.setChecked(false);
                break;
            case R.id.ekyc:
                cbAuth.setChecked(false);
                break;
        }
    }

    /**
     * The trimmed code is handed to EmpCodeCheck; a blank or whitespace-only code only produces a
     * toast.
     */
    public void getAadharName(View view){
        if (!etEmpCode.getText().toString().trim().contentEquals("")){
            new EmpCodeCheck().execute(etEmpCode.getText().toString().trim());
        }
        else {
            Toast.makeText(context, "Please Enter Employee Code", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dismisses any progress dialog and shows a cancelable alert with a single Ok button; nothing
     * else is started from here. The isFinishing check keeps the dialog off a closing activity,
     * and any exception while building or showing it is ignored.
     */
    public void otpScan(View view) {
        if(!((Activity) context).isFinishing()){
            try {
                hideDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(GetAadharDeailsActivity.this);
                builder.setCancelable(true);
                builder.setTitle("Alert")
                        .setMessage("UIDAI has temporarily barred eKYC services. You can scan Aadhaar card until eKYC services reesume")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
            }
            catch (Exception e){}
        }
    }

    /**
     * Posts the Aadhaar number and company name to the transaction-id service. On an id, it starts
     * the SDK's ConsentActivity with the OTP auth or OTP eKYC request type, chosen by cbAuth.
     * Failures go to a retry dialog, a network dialog or a toast, depending on the Volley error
     * class.
     */
    private void getTransactionIdOtp()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/WebService.asmx/ganretEkycTransID", new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                try {
                    // The body is tested with contains before parsing, and the id check wins over
                    // the error check. The keys are matched in single quotes, which org.json's
                    // parser accepts. A body with neither key is shown raw in a toast.
                    if(res!=null){
                        String id = null;
                        if(res.contains("'id'")) {
                            JSONObject object = new JSONObject(res);
                            id = object.getString("id");

                            Intent intent = new Intent(GetAadharDeailsActivity.this, ConsentActivity.class);
                            intent.putExtra("key_adhaar", aadhaarNumber);
                            // If "id" cannot be read, getString throws JSONException, and the
                            // catch below turns it into a toast instead of starting
                            // ConsentActivity.
                            intent.putExtra("gateway_transaction_id", id.trim());
                            if (cbAuth.isChecked()) {
                                intent.putExtra("key_request_type", EnumRequestType.OTP_AUTH.getServiceName());
                                AUTHENTICATION = "Authetication";
                            } else {
                                intent.putExtra("key_request_type", EnumRequestType.OTP_EKYC.getServiceName());

                            }
                            // The OTP flow uses REQUEST_FOR_OTP and the fingerprint and QR flows
                            // REQUEST_FOR_BIOMETRIC. onActivityResult tells them apart by this
                            // code and then by the returned "key_request_type".
                            startActivityForResult(intent, ConstantsUtil.REQUEST_FOR_OTP);
                            // Runs after either branch, so AUTHENTICATION holds "EKYC" by the time
                            // onActivityResult reads it. onActivityResult uses this field only for
                            // OTP eKYC results.
                            AUTHENTICATION = "EKYC";
                        }
                        else if(res.contains("'error'")) {
                            JSONObject object = new JSONObject(res);
                            String error = object.getString("error");
                            Toast.makeText(context,error,Toast.LENGTH_LONG).show();
                        }
                         else
                            Toast.makeText(context,res,Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e) {
                    Toast.makeText(context,"Error :   "+e.getMessage(),Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A TimeoutError arrives only after the retry policy set below is used up. The
                // dialog cannot be cancelled: Retry builds a new request through this same method,
                // and Exit calls finishAffinity, which closes this activity and those below it in
                // the task that share its affinity.
                if (error instanceof TimeoutError) {
                    if (!((Activity) context).isFinishing()) {
                        try {
                            hideDialog();
                            AlertDialog.Builder builder = new AlertDialog.Builder(GetAadharDeailsActivity.this);
                            builder.setCancelable(false);
                            builder.setTitle("Alert")
                                    .setMessage("Request Timeout. Poor Connection.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            getTransactionIdOtp();
                                        }
                                    })
                                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            finishAffinity();
                                        }
                                    }).show();
                        }
                        catch (Exception e){}
                    }
                }
                else if (error instanceof NetworkError) {
                    if (!((Activity) context).isFinishing()) {
                        try{
                        hideDialog();
                        AlertDialog.Builder builder = new AlertDialog.Builder(GetAadharDeailsActivity.this);
                        builder.setCancelable(false);
                        builder.setTitle("Alert")
                                .setMessage("Check Network Connection and Try Again.")
                                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        getTransactionIdOtp();
                                    }
                                })
                                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        finishAffinity();
                                    }
                                }).show();
                    }
                    catch (Exception e){}
                    }

                } else {
                    // Any other Volley error, such as a server or parse error, only shows the
                    // error's text.
                    if (!((Activity) context).isFinishing()){
                    try {
                        Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();
                    }catch (Exception e){}
                    }
                }
            }
        })
        {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("ekycAadharNo", aadhaarNumber);
                params.put("aadharType", "ekyc");
                params.put("companyName", userDetails.get("CompanyName"));
                return params;
            }
        };
        // 10 s socket timeout, one retry, backoff multiplier 1. Volley grows the timeout by
        // timeout × multiplier, so the retry waits 10000 + 10000 × 1 = 20000 ms before a
        // TimeoutError reaches the listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10*1000, 1, 1f));
        // Uses the application-wide queue. Volley delivers callbacks on the main thread, which is
        // why they can touch views and start activities directly.
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Shows the same alert as otpScan; no request or scanner is started from here.
     */
    public void biometricScan(View view) {
        if(!((Activity) context).isFinishing()){
            try {
                hideDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(GetAadharDeailsActivity.this);
                builder.setCancelable(true);
                builder.setTitle("Alert")
                        .setMessage("UIDAI has temporarily barred eKYC services. You can scan Aadhaar card until eKYC services reesume")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
            }
            catch (Exception e){}
        }
    }

    /**
     * Reports whether the package named by uri is installed. getPackageInfo returns for a known
     * package and throws NameNotFoundException otherwise, and that exception maps to false. The
     * PackageInfo itself is never read.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Mirrors getTransactionIdOtp, but picks the finger auth or finger eKYC request type and uses
     * REQUEST_FOR_BIOMETRIC. It leaves AUTHENTICATION unchanged, because biometric results store
     * the session's verification type instead.
     */
    private void getTransactionIdBiometric()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/WebService.asmx/ganretEkycTransID", new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                try {
                    if(res!=null){
                        String id = null;
                        if(res.contains("'id'")) {
                            JSONObject object = new JSONObject(res);
                            id = object.getString("id");

                            Intent intent = new Intent(GetAadharDeailsActivity.this, ConsentActivity.class);
                            intent.putExtra("key_adhaar", aadhaarNumber);
                            intent.putExtra("gateway_transaction_id", id.trim());

                            if (cbAuth.isChecked()) {
                                intent.putExtra("key_request_type", EnumRequestType.FINGER_AUTH.getServiceName());

                            } else {
                                intent.putExtra("key_request_type", EnumRequestType.FINGER_EKYC.getServiceName());
                            }
                            startActivityForResult(intent, ConstantsUtil.REQUEST_FOR_BIOMETRIC);
                        }
                        else if(res.contains("'error'")) {
                            JSONObject object = new JSONObject(res);
                            String error = object.getString("error");
                            Toast.makeText(context,error,Toast.LENGTH_LONG).show();
                        }
                        else
                            Toast.makeText(context,res,Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e) {
                    Toast.makeText(context,"Error :   "+e.getMessage(),Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Retry calls getTransactionIdBiometric again, so a new request is built rather
                // than the failed one resent.
                if (error instanceof TimeoutError) {
                    if (!((Activity) context).isFinishing()) {
                        try {
                            hideDialog();
                            AlertDialog.Builder builder = new AlertDialog.Builder(GetAadharDeailsActivity.this);
                            builder.setCancelable(false);
                            builder.setTitle("Alert")
                                    .setMessage("Request Timeout. Poor Connection.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            getTransactionIdBiometric();
                                        }
                                    })
                                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            finishAffinity();
                                        }
                                    }).show();
                        }
                        catch (Exception e){}
                    }

                }
                else if (error instanceof NetworkError) {
                    if (!((Activity) context).isFinishing()) {
                        try {
                            hideDialog();
                            AlertDialog.Builder builder = new AlertDialog.Builder(GetAadharDeailsActivity.this);
                            builder.setCancelable(false);
                            builder.setTitle("Alert")
                                    .setMessage("Check Network Connection and Try Again.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            getTransactionIdBiometric();
                                        }
                                    })
                                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            finishAffinity();
                                        }
                                    }).show();
                        }
                        catch (Exception e){}
                    }
                } else {
                    if (!((Activity) context).isFinishing()) {
                        try {
                            Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        })
        {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("ekycAadharNo", aadhaarNumber);
                params.put("aadharType", "ekyc");
                params.put("companyName", userDetails.get("CompanyName"));
                return params;
            }
        };
        // Same policy as the OTP request: a first attempt of 10 s and one retry of 20 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10*1000, 1, 1f));

        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Hides the input controls once a result arrives, so only the response text remains.
     * Checkboxes, buttons and the number field use INVISIBLE and keep their space; the name label,
     * code row and radio group use GONE and collapse.
     */
    public void onResponseVisibility()
    {
        cbAuth.setVisibility(View.INVISIBLE);
        cbEkyc.setVisibility(View.INVISIBLE);
        btBiometric.setVisibility(View.INVISIBLE);
        btOTP.setVisibility(View.INVISIBLE);
        etAadhaarNumber.setVisibility(View.INVISIBLE);
        txtEmpName.setVisibility(View.GONE);
        llEmpCode.setVisibility(View.GONE);
        radioGroup.setVisibility(View.GONE);

    }

    /**
     * Results are sorted first by request code, then by the key_request_type extra the child
     * activity returns. RESULT_OK stores the ActivityResult text with "success" and sets success.
     * Result code 5 stores it with "fail" and keeps it in showError. Any other code, or a null
     * data intent, leaves success false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared so a failure text from an earlier result cannot resurface.
        showError = "";
        boolean success = false;
        if(requestCode == ConstantsUtil.REQUEST_FOR_OTP && data != null) {
            String requestType = data.getStringExtra("key_request_type");
        	  /*Handle response of OTP eKYC service*/
            if(requestType.equalsIgnoreCase(EnumRequestType.OTP_EKYC.getServiceName())) {
                if(resultCode == RESULT_OK){
                    String adhaardetials=data.getStringExtra("ActivityResult");
                    response.setText(data.getStringExtra("ActivityResult"));
                    onResponseVisibility();
                    // OTP eKYC is the only case that stores the AUTHENTICATION field as the type.
                    // The other three store the session's KEY_ADHAAR_VERIFICATION_TYPE value.
                    sessionManager.setAadhaarDetailsResponse(adhaardetials,"success",AUTHENTICATION);
                    success = true;
                }
                if(resultCode == 5){
                    showError = data.getStringExtra("ActivityResult");
                    response.setText(data.getStringExtra("ActivityResult"));
                    onResponseVisibility();
                    sessionManager.setAadhaarDetailsResponse(showError,"fail",AUTHENTICATION);
                }
            }
             /*Handle response of OTP Authentication service*/
            if(requestType.equalsIgnoreCase(EnumRequestType.OTP_AUTH.getServiceName())) {
                if(resultCode == RESULT_OK){
                    response.setText(data.getStringExtra("ActivityResult"));
                    onResponseVisibility();
                    sessionManager.setAadhaarDetailsResponse(data.getStringExtra("ActivityResult"),"success",userDetails.get(SessionManager.KEY_ADHAAR_VERIFICATION_TYPE));
                    success = true;
                }
                if(resultCode == 5){
                    showError = data.getStringExtra("ActivityResult");
                    response.setText(data.getStringExtra("ActivityResult"));
                    onResponseVisibility();
                    sessionManager.setAadhaarDetailsResponse(showError,"fail",userDetails.get(SessionManager.KEY_ADHAAR_VERIFICATION_TYPE));
                }
            }

        }
        if(requestCode == ConstantsUtil.REQUEST_FOR_BIOMETRIC && data != null) {
            String requestType = data.getStringExtra("key_request_type");

              /*Handle response of Finger eKYC service*/
            if(requestType.equalsIgnoreCase(EnumRequestType.FINGER_EKYC.getServiceName())) {
                if(resultCode == RESULT_OK){
                    response.setText(data.getStringExtra("ActivityResult"));
                    onResponseVisibility();
                    sessionManager.setAadhaarDetailsResponse(data.getStringExtra("ActivityResult"),"success",userDetails.get(SessionManager.KEY_ADHAAR_VERIFICATION_TYPE));
                    success = true;
                }
                if(resultCode == 5){

                    String errst=data.getStringExtra("ActivityResult");
                    Log.i("check errSt",errst);
                    showError = data.getStringExtra("ActivityResult");
                    response.setText(data.getStringExtra("ActivityResult"));
                    onResponseVisibility();
                    sessionManager.setAadhaarDetailsResponse(showError,"fail",userDetails.get(SessionManager.KEY_ADHAAR_VERIFICATION_TYPE));
                }
            }
             /*Handle response of Finger Authentication  service*/
            if(requestType.equalsIgnoreCase(EnumRequestType.FINGER_AUTH.getServiceName())) {
                if(resultCode == RESULT_OK){
                    response.setText(data.getStringExtra("ActivityResult"));
                    onResponseVisibility();
                    sessionManager.setAadhaarDetailsResponse(data.getStringExtra("ActivityResult"),"success",userDetails.get(SessionManager.KEY_ADHAAR_VERIFICATION_TYPE));
                    success = true;
                }
                if(resultCode == 5){

                    showError = data.getStringExtra("ActivityResult");
                    response.setText(data.getStringExtra("ActivityResult"));
                    onResponseVisibility();
                    sessionManager.setAadhaarDetailsResponse(showError, "fail", userDetails.get(SessionManager.KEY_ADHAAR_VERIFICATION_TYPE));
                }
            }

        }
        // On success, the details screen opens and this one finishes, so back from there does not
        // return here.
        if(success){
            startActivity(new Intent(context, DisplayAdhaarDetailsActivity.class));
            finish();
        }
        else{
            // Clears the stored response, so nothing from a failed or cancelled attempt stays in
            // the session.
            sessionManager.setAadhaarDetailsResponse("","","");
            try {
                // The failure text is expected to be JSON with a "message" field. For an empty
                // showError, as after a cancel, or a body without that field, JSONException is
                // caught and printed, and no alert appears.
                JSONObject obj= new JSONObject(showError);
                String error=obj.getString("message");
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // The alert cannot be cancelled: Ok is the only way out and leads to the
                    // dashboard while finishing this activity. If building or showing the alert
                    // throws, the activity simply finishes.
                    builder.setCancelable(false);
                    builder.setTitle("Alert!!!")
                            .setMessage(error)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent dashboard=new Intent(context, DashboardActivity.class);
                                    startActivity(dashboard);
                                    finish();
                                }
                            }).show();
                }
                catch (Exception e){
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up an employee code on a background thread and encodes the outcome as one string. The
     * string is "" for no usable answer, "errrrr" plus the server's ERROR text, "srrrrr" plus an
     * exception, or "id_name". onPostExecute decodes it on the main thread and updates UserData
     * and the name label.
     */
    private class EmpCodeCheck extends AsyncTask<String, Void, String> {
        /**
         * res is rebuilt on each doInBackground; aadhaarno holds params[0], the employee code
         * sent.
         */
        String res,aadhaarno;

        @Override
        protected String doInBackground(String... params) {
            // The employee code and the database name pass through dbhandler.convertEncodedString.
            String URL = "https://api.example/WebService.asmx/EmpCodeCheck?inputType=j&EmpCode="
                    + dbhandler.convertEncodedString(params[0]) + "&DBName=" + dbhandler.convertEncodedString(userDetails
                    .get("compnayDatabase"));

            HttpHandler sh = new HttpHandler();

            aadhaarno=params[0];
            Log.d("GADA", "URL getLengthCheck : " + URL);
            try {
                // If makeServiceCall returns null, trim throws; the catch below turns that into
                // the "srrrrr" result.
                String tempRes = sh.makeServiceCall(URL);
                tempRes = tempRes.trim();
                res = "";
                if (!tempRes.contentEquals("")) {
                    // Only a body mentioning EmpCodeCheck is parsed. ERROR is tested before
                    // EmpMasterID, so a body with both counts as an error, and a body with neither
                    // leaves res empty.
                    if (tempRes.contains("EmpCodeCheck")) {
                        if (tempRes.contains("ERROR")) {
                            JSONObject object = new JSONObject(tempRes);
                            JSONArray array = object
                                    .getJSONArray("EmpCodeCheck");
                            // Only the first element of the EmpCodeCheck array is read.
                            JSONObject test = array.getJSONObject(0);
                            res = "errrrr" + test.getString("ERROR");
                        } else if (tempRes.contains("EmpMasterID")) {
                            JSONObject object = new JSONObject(tempRes);
                            JSONArray array = object
                                    .getJSONArray("EmpCodeCheck");
                            JSONObject test = array.getJSONObject(0);
                            // Example: EmpMasterID 42 and Name "Test User" give "42_Test User".
                            res = test.getString("EmpMasterID") + "_" + test
                                    .getString("Name");
                        }
                    }
                }
            } catch (Exception exc) {
                // Any failure, whether network or JSON, becomes this prefix plus the exception
                // text, which onPostExecute turns into a connection message.
                res = "srrrrr" + exc.toString();
            }
            return res;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the previous lookup before this one starts, so a failed lookup never leaves
            // an earlier employee in UserData.
            UserData.setEmpCode("");UserData.setEmpId("");UserData.setEmpName("");
            txtEmpName.setVisibility(View.GONE);txtEmpName.setText("");

            showdialog();
        }

        @Override
        protected void onPostExecute(String s) {
            hideDialog();
            // Branches follow the markers set in doInBackground; any other string is treated as
            // "id_name".
            if (s.contentEquals("")) {
                Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
                UserData.setEmpCode("");UserData.setEmpId("");UserData.setEmpName("");
            } else if (s.startsWith("errrrr")) {
                Toast.makeText(context, s.replace("errrrr", ""), Toast.LENGTH_SHORT).show();
                UserData.setEmpCode("");UserData.setEmpId("");UserData.setEmpName("");
                txtEmpName.setText("");
            } else if (s.startsWith("srrrrr")) {
                Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                UserData.setEmpCode("");UserData.setEmpId("");UserData.setEmpName("");
            } else {
                // Index 1 is read after splitting on "_", so "42_Test User" gives id "42" and name
                // "Test User". A name that itself contains "_" keeps only its text before that
                // underscore.
                String[] empIdName = s.split("_");
                // The code is the value sent, so id and name belong to it even if the field was
                // edited during the lookup.
                UserData.setEmpCode(aadhaarno);
                UserData.setEmpId(empIdName[0]);
                UserData.setEmpName(empIdName[1]);
                txtEmpName.setVisibility(View.VISIBLE);
                txtEmpName.setText(empIdName[1]);
            }
        }
}

    /**
     * Dismisses only when the activity is not finishing and the dialog is showing; any exception
     * from dismiss is ignored.
     */
    private void hideDialog() {
        if (!((Activity) context).isFinishing()) {
            if (spotsDialog.isShowing()) {
                try {
                    spotsDialog.dismiss();
                } catch (Exception ignored) {

                }
            }
        }
    }
    /**
     * Counterpart of hideDialog: it shows only when the dialog is not already showing, so repeated
     * calls do not stack, and it ignores exceptions from show.
     */
    private void showdialog() {
        if (!((Activity) context).isFinishing()) {
            if (!spotsDialog.isShowing()) {
                try {
                    spotsDialog.show();
                } catch (Exception ignored) {

                }
            }
        }
    }

    /**
     * Opens the QR scanner on both paths. The existing path first requires a name stored by a
     * successful EmpCodeCheck, which the code-field watcher and the new radio button clear.
     */
    public void scanQr(View view) {
        if (radio_existing.isChecked()){
            // The name is trimmed, so a name of only spaces counts as unverified.
            if (UserData.getEmpName().trim().contentEquals("")){
                Toast.makeText(context, "Please Enter and Verify Employee Code", Toast.LENGTH_SHORT).show();
            }
            else {
                Intent intent=new Intent(this, MainActivity.class);
                // "isExisting" tells the scanner which path was chosen. Its result returns with
                // REQUEST_FOR_BIOMETRIC.
                intent.putExtra("isExisting", radio_existing.isChecked());
                startActivityForResult(intent, ConstantsUtil.REQUEST_FOR_BIOMETRIC);
            }
        }
        else {
            Intent intent=new Intent(this, MainActivity.class);
            intent.putExtra("isExisting", radio_existing.isChecked());
            startActivityForResult(intent, ConstantsUtil.REQUEST_FOR_BIOMETRIC);
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity; the stored response is then cleared and the
        // dashboard started, so back from here leads to the dashboard.
        super.onBackPressed();
        sessionManager.setAadhaarDetailsResponse("","","");
        startActivity(new Intent(context, DashboardActivity.class));
        finish();
    }
}
