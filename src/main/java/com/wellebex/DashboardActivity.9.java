package com.wellebex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import com.wellebex.database.dbhandler;
import com.wellebex.helper.HttpHandler;
import com.wellebex.session.SessionManager;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity {

    private EditText edtFirstName, edtAdhaarName, edtAdhaarDOB, edtAdhaarGender, edtAdhaarAddress,
            edtJoiningDate, edtBirthDate, edtFatherName, edtPincodeLocal, edtAddress1Local,
            edtCityLocal, edtPostOfficeLocal, edtAdhaarNo, edtAdhaarFatherName;

    private ImageView imgAdhaarProfilePic;

    private CardView cvAdhaarDetails;

    private SessionManager sessionManager;

    private HashMap<String, String> userDetails = new HashMap<>();

    private String TAG = DashboardActivity.class.getSimpleName();

    private String ADHAAR_LOCAL_STATE = "", ADHAAR_LOCAL_DISTRICT ="",ADHAAR_GENDER ="",ADHAAR_RESPONSE ="",ADHAAR_NO ="";

    private Bitmap bitmap;

    private int d;


    @SuppressLint("StaticFieldLeak")
    private class CheckEmpAadharExist extends AsyncTask<String, Void, String> {

        String res = "", aadhaarno;

        @Override
        protected String doInBackground(String... strings) {

            // The number passed to execute() is appended to the query as is, without encoding. The
            // company database name goes through dbhandler.convertEncodedString first.
            String url = "https://hr-portal.example/WebService.asmx/CheckEmpAadharExist?inputType=j&AadharCardNo=" + strings[0] + "&DBName=" + dbhandler.convertEncodedString(userDetails.get("compnayDatabase"));

            HttpHandler httpHandler = new HttpHandler();
             aadhaarno = strings[0];

            Log.d(TAG, "URL getLengthCheck : " + url);
            String jsonString = "";

            try {
                jsonString = httpHandler.makeServiceCall(url);
                jsonString = jsonString.trim();

                // The reply is matched after trim(), so surrounding whitespace or newlines do not
                // change the result. Any other text leaves res as "".
                if (jsonString.contentEquals("EXIST"))
                {
                   res = "true";
                }
                else if (jsonString.contentEquals("NOT EXIST"))
                {
                    res = "false";
                }
            } catch (Exception e) {
                // A network or parse failure maps to "", which makes onPostExecute offer Retry or
                // Cancel.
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

            // Three outcomes are possible: "true" means the server answered EXIST, "false" means
            // NOT EXIST, and "" means the call threw or the reply matched neither word. Each
            // branch below handles exactly one of them.
            if (empdata.contentEquals("true"))
            {
                // The employee already exists, so the cached Aadhaar data and the entered number
                // are cleared before the screen is restarted.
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

                                // A new DashboardActivity is started and this one is finished,
                                // which gives the user a fresh, empty form.
                                Intent obj = new Intent(context, DashboardActivity.class);
                                startActivity(obj);
                                finish();
                            }
                        }).show();
            }
            else if (empdata.contentEquals(""))
            {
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

                                // Retry starts a new task with the same number, so its own dialog
                                // and checks run again from the start.
                                new CheckEmpAadharExist().execute(aadhaarno);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {

                                // Cancel resets the form the same way the already-registered case
                                // does. It also clears the in-memory response before finishing.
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


                    cvAdhaarDetails.setVisibility(View.VISIBLE);

                    // Reads the stored ADHAAR_RESPONSE field, not the server reply. The web call
                    // only returns a yes or no. If this field is empty or malformed, a
                    // JSONException skips the rest of the form and is caught at the end.
                    jsonObject = new JSONObject(ADHAAR_RESPONSE);

                    String name = "";
                    try {
                        // A missing e_Kyc, Poi or Name key leaves the name empty instead of
                        // aborting the form. Every later field uses the same per-field try/catch
                        // so that one absent key clears only its own field.
                        name = jsonObject.getJSONObject("e_Kyc").getJSONObject("Poi").getString("Name");
                    } catch (Exception e) {
                        name = "";
                    }

                    edtFirstName.setText(name);
                    edtAdhaarName.setText(name);

                    try {
                        // The joining date defaults to today, in dd-MM-yyyy format, for example
                        // 05-03-2024.
                        String date_ = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
                        edtJoiningDate.setText(date_);
                    } catch (Exception e) {
                        edtJoiningDate.setText("");
                    }

                    try {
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
                        pincode = jsonObject.getJSONObject("e_Kyc").getJSONObject("Poa").getString("pc");
                    } catch (Exception e) {
                    }
                    // Pincode, city, post office and father name are only written when the
                    // response has a non-empty value, so anything already in those fields is kept
                    // otherwise. The Aadhaar-only fields are overwritten every time.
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
                        // A missing part is left out entirely, while a present one keeps its
                        // separator. For example, street "MG Rd", loc "Indiranagar" and no
                        // landmark give "MG Rd,Indiranagar , ".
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

                    // The full address is built in this order: street, loc, landmark, dist, pc,
                    // state. Each part is followed by " , ", except street, which is followed by
                    // ",".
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
                        // Any gender value containing an "f", in any case, is shown as Female.
                        // Every other value is shown as Male. The raw value is kept in
                        // ADHAAR_GENDER.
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
                        // The district overwrites the city set earlier from the same "dist" key,
                        // so the two always end up the same.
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
                    // The picture stays hidden unless the e_Kyc Photo field holds non-empty Base64
                    // data.
                    imgAdhaarProfilePic.setVisibility(View.GONE);
                    if (!photo.equals("")){
                        // This local bitmap shadows the field of the same name, so the field is
                        // not changed here.
                        Bitmap bitmap = dbhandler.decodeBase64(photo);
                        imgAdhaarProfilePic.setImageBitmap(bitmap);
                        imgAdhaarProfilePic.setVisibility(View.VISIBLE);
                    }

                    // The stored response is cleared only after every field has been copied out.
                    // The in-memory ADHAAR_RESPONSE string keeps its value.
                    sessionManager.setAadhaarDetailsResponse("","","");

                    // Loading the combo data is skipped once the activity is finishing. This can
                    // happen when a dialog path has already called finish().
                    if (!((Activity) context).isFinishing()) {
                        try {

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

    /**
     * This field is used as the Context for Intents and for the isFinishing() check inside the
     * task.
     */
    private Context context = this;

}
