/*
 * Shows the Aadhaar e-KYC data stored in the session as a JSON string, and lets the user send it
 * to the payroll web service. onCreate binds the views, reads the session map and fills in name,
 * birth date, number, address, gender and photo, leaving a field blank when its key is missing.
 * The save button either skips to the dashboard when UserData has no employee name, or posts the
 * stored JSON through the shared Volley queue. A "true" reply opens a success dialog, a "false"
 * reply shows a toast, and Volley errors show an alert whose type decides between retry, dismiss
 * or closing the task. The text links and the success dialog blank the stored response with
 * setAadhaarDetailsResponse("", "", "") on the way out; back and up do not.
 */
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
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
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
import com.wellebex.helper.UserData;
import com.wellebex.session.SessionManager;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayAdhaarDetailsActivity extends AppCompatActivity {
    /**
     * Holds this activity itself, so the (Activity) casts in hideDialog, showdialog and the error
     * handlers succeed, and isFinishing refers to this screen.
     */
    private Context context = this;
    private Button btnSaveData;
    private CoordinatorLayout coordinatorLayout;
    private EditText edtAdhaarAddress;
    private TextInputLayout edtAdhaarAddressWrapper;
    private EditText edtAdhaarDOB;
    private TextInputLayout edtAdhaarDOBWrapper;
    private EditText edtAdhaarGender;
    private TextInputLayout edtAdhaarGenderWrapper;
    private EditText edtAdhaarName;
    private TextInputLayout edtAdhaarNameWrapper;
    private EditText edtAdhaarNo;
    private TextInputLayout edtAdhaarNoWrapper;
    private ImageView imgAdhaarProfilePic;
    private SessionManager sessionManager;
    /**
     * Progress dialog shown while a save request is in flight. It is made cancelable in onCreate,
     * so the user can close it with back, but nothing here cancels the request behind it.
     */
    private SpotsDialog spotsDialog;
    private TextView tvCompleyeKYSUsingOtherDocuments;
    private TextView tvInformationNotCorrect;
    /**
     * Starts empty and is replaced in onCreate by the session map. getParams later reads "userid",
     * "compnayDatabase" and the Aadhaar response key from it, so the posted values are the ones
     * captured when the screen was created.
     */
    private HashMap<String, String> userDetails = new HashMap();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_adhaar_details);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ((FloatingActionButton) findViewById(R.id.fab)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
        });
        setTitle("Aadhaar Details");
        // Built before any request can start, so showdialog and hideDialog always have a dialog to
        // work on.
        this.spotsDialog = new SpotsDialog(this.context);
        this.spotsDialog.setCancelable(true);
        this.edtAdhaarName = (EditText) findViewById(R.id.edtAdhaarName);
        this.edtAdhaarNameWrapper = (TextInputLayout) findViewById(R.id.edtAdhaarNameWrapper);
        this.edtAdhaarDOB = (EditText) findViewById(R.id.edtAdhaarDOB);
        this.edtAdhaarDOBWrapper = (TextInputLayout) findViewById(R.id.edtAdhaarDOBWrapper);
        this.edtAdhaarGender = (EditText) findViewById(R.id.edtAdhaarGender);
        this.edtAdhaarGenderWrapper = (TextInputLayout) findViewById(R.id.edtAdhaarGenderWrapper);
        this.edtAdhaarAddress = (EditText) findViewById(R.id.edtAdhaarAddress);
        this.edtAdhaarAddressWrapper = (TextInputLayout) findViewById(R.id.edtAdhaarAddressWrapper);
        this.edtAdhaarNo = (EditText) findViewById(R.id.edtAdhaarNo);
        this.edtAdhaarNoWrapper = (TextInputLayout) findViewById(R.id.edtAdhaarNoWrapper);
        this.btnSaveData = (Button) findViewById(R.id.btnSave);
        this.imgAdhaarProfilePic = (ImageView) findViewById(R.id.imgAdhaarProfilePic);
        this.tvInformationNotCorrect = (TextView) findViewById(R.id.textView2);
        this.tvCompleyeKYSUsingOtherDocuments = (TextView) findViewById(R.id.textView3);
        // Both links start the next screen, finish this one and then blank the stored response, so
        // it is cleared whichever link the user leaves through.
        this.tvInformationNotCorrect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(context, GetAadharDeailsActivity.class);
                startActivity(i);
                finish();
                sessionManager.setAadhaarDetailsResponse("", "", "");
            }
        });
        this.tvCompleyeKYSUsingOtherDocuments.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(context, DashboardActivity.class);
                startActivity(i);
                finish();
                sessionManager.setAadhaarDetailsResponse("", "", "");
            }
        });
        this.btnSaveData.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // An employee name that is empty after trimming skips the upload and goes straight
                // to the dashboard. Only a non-blank name reaches
                // UpdateEmployeeDetailsToServerPOST. getEmpName must not return null here, or trim
                // throws.
                if (UserData.getEmpName().trim().contentEquals("")) {
                    Intent nextIntent = new Intent(context, DashboardActivity.class);
                    startActivity(nextIntent);
                    finish();
                    return;
                }
                UpdateEmployeeDetailsToServerPOST();
            }
        });
        // sessionManager is assigned only here, after the listeners above are registered. Those
        // listeners read it only when clicked, and by then onCreate has finished.
        this.coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinateLayout);
        this.sessionManager = new SessionManager(this.context);
        this.userDetails = this.sessionManager.getSessionDetails();
        // Logs the key name, not the stored value.
        Log.v("alex", "alex...  " + SessionManager.KEY_ADHAAR_RESPONSE);
        // This is "" when no response is stored. new JSONObject("") then throws, and the outer
        // catch only shows a toast, leaving every field blank.
        String jData = this.userDetails.get(SessionManager.KEY_ADHAAR_RESPONSE);
        try {
            JSONObject jsonObj = new JSONObject(jData);
            // Each field has its own try, so a missing e_Kyc, Poi or key blanks only that field.
            // getJSONObject and getString throw JSONException for absent keys.
            try {
                this.edtAdhaarName.setText(jsonObj.getJSONObject("e_Kyc").getJSONObject("Poi").getString("Name"));
            } catch (Exception e) {
                this.edtAdhaarName.setText("");
            }
            try {
                this.edtAdhaarDOB.setText(jsonObj.getJSONObject("e_Kyc").getJSONObject("Poi").getString("Dob"));
            } catch (Exception e2) {
                this.edtAdhaarDOB.setText("");
            }
            try {
                this.edtAdhaarNo.setText(jsonObj.getString("Aadhar_Id"));
            } catch (Exception e3) {
                this.edtAdhaarNo.setText("");
            }
            // Address is built from whichever Poa parts are present
            String address = "";
            // Example: loc "A", street "B", landmark "C", dist "D" give "A , B , C", then a
            // newline and "D". With street missing the result is "A , C", newline, "D"; with no
            // Poa at all it is empty.
            try {
                address = address + jsonObj.getJSONObject("e_Kyc").getJSONObject("Poa").getString("loc") + " , ";
            } catch (Exception e4) {
            }
            try {
                address = address + jsonObj.getJSONObject("e_Kyc").getJSONObject("Poa").getString("street") + " , ";
            } catch (Exception e5) {
                e5.printStackTrace();
            }
            try {
                address = address + jsonObj.getJSONObject("e_Kyc").getJSONObject("Poa").getString("landmark") + "\n";
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                address = address + jsonObj.getJSONObject("e_Kyc").getJSONObject("Poa").getString("dist");
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.edtAdhaarAddress.setText(address);
            try {
                // Any gender value that contains an f after lower-casing shows Female, so "F" or
                // "FEMALE" give Female and "M" gives Male. Any other value that is present, even
                // an empty string, also shows Male.
                if (jsonObj.getJSONObject("e_Kyc").getJSONObject("Poi").getString("Gender").toLowerCase().contains("f")) {
                    this.edtAdhaarGender.setText("Female");
                } else {
                    this.edtAdhaarGender.setText("Male");
                }
            } catch (Exception e) {
                this.edtAdhaarGender.setText("");
            }
            try {
                // A missing Photo key lands in the catch, which removes any click listener on the
                // image. An empty string leaves the layout's default image. Otherwise the string
                // goes to dbhandler.decodeBase64 and the returned bitmap is shown.
                String photo = jsonObj.getJSONObject("e_Kyc").getString("Photo");
                if (!photo.equals("")) {
                    this.imgAdhaarProfilePic.setImageBitmap(dbhandler.decodeBase64(photo));
                }
            } catch (Exception e) {
                this.imgAdhaarProfilePic.setOnClickListener(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this.context, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the stored Aadhaar JSON as form parameters to saveEXEmpAadharDetails, with replies
     * delivered to the Volley listeners on the main thread. It is also the Retry action of the
     * timeout and network alerts, so it may run several times; showdialog does not stack a second
     * progress dialog.
     */
    private void UpdateEmployeeDetailsToServerPOST() {
        showdialog();
        // The body must be exactly "true" or "false", compared
        // case-sensitively. Any other body, including "True" or JSON, matches neither branch, so
        // the progress dialog stays up and nothing is shown.
        StringRequest request = new StringRequest(Request.Method.POST, "https://payroll-service.example/WebService.asmx/saveEXEmpAadharDetails", new Response.Listener<String>() {
            public void onResponse(String response) {
                try {
                    if (response.contentEquals("true")) {
                        // The stored response is blanked as soon as the server accepts it, before
                        // the success dialog is built.
                        sessionManager.setAadhaarDetailsResponse("", "", "");
                        hideDialog();
                        final Dialog dialog = new Dialog(context);
                        // It must be requested before setContentView, or the call throws.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.success_layout);
                        try {
                            // A missing anim resource is caught, so the dialog still appears
                            // without its entrance animation. The duration is forced to 1000 ms
                            // whatever the resource says.
                            LinearLayout rel = (LinearLayout) dialog.findViewById(R.id.llmain);
                            rel.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim);
                            animation.setDuration(1000);
                            rel.setAnimation(animation);
                            rel.animate();
                            animation.start();
                        } catch (Resources.NotFoundException e3) {
                            e3.printStackTrace();
                        }
                        TextView txtRegistrationNo = (TextView) dialog.findViewById(R.id.txtRegistrationNo);
                        Button btnok = (Button) dialog.findViewById(R.id.btnok);
                        Button btnSS = (Button) dialog.findViewById(R.id.btnSS);
                        // Shows the employee code from UserData as the registration number.
                        txtRegistrationNo.setText(UserData.getEmpCode());
                        // The registration number pulses forever.
                        PulseAnimation.create().with(txtRegistrationNo).setDuration(600).setRepeatCount(ValueAnimator.INFINITE).setRepeatMode(ValueAnimator.REVERSE).start();
                        // OK is the only way out of the dialog: it closes it, blanks the stored
                        // response again and replaces this screen with the dashboard.
                        btnok.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View arg0) {
                                dialog.cancel();
                                dialog.dismiss();
                                sessionManager.setAadhaarDetailsResponse("", "", "");
                                Intent nextIntent = new Intent(context, DashboardActivity.class);
                                startActivity(nextIntent);
                                finish();
                            }
                        });
                        // Copied into a final local so the screenshot listener can name the file.
                        // It is read when the dialog is built, not when the button is pressed.
                        final String finalResponse = UserData.getEmpCode();
                        // Saves a screenshot of the success dialog named after the employee code
                        btnSS.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // Writes to a PayrollScreenshot folder at the external storage
                                    // root. mkdir's result is ignored, so an existing folder is
                                    // fine, and a failure only shows up later when the stream is
                                    // opened. Falcon captures the activity's windows, including
                                    // this dialog, and a second save under the same code
                                    // overwrites the file. Any Throwable, such as a storage
                                    // permission error, is shown as a toast.
                                    File imagePath = new File(new StringBuilder(Environment.getExternalStorageDirectory().toString()).append("/PayrollScreenshot").toString());
                                    imagePath.mkdir();
                                    File file = new File(imagePath + "/" + finalResponse + ".png");
                                    Bitmap mBitmap = Falcon.takeScreenshotBitmap(DisplayAdhaarDetailsActivity.this);
                                    FileOutputStream outputStream = new FileOutputStream(file);
                                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                    outputStream.flush();
                                    outputStream.close();
                                    Toast.makeText(context, "Screenshot Saved Successfully", Toast.LENGTH_LONG).show();
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        // The user must press OK to leave, because the dialog cannot be cancelled.
                        dialog.setCancelable(false);
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialog.show();
                    } else if (response.contentEquals("false")) {
                        hideDialog();
                        Toast.makeText(context, "Please Try Again", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    hideDialog();
                    e.printStackTrace();
                    Toast.makeText(context, "JSON RESPONSE Error " + response, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            // The error subtype is tested in order. In Volley, NoConnectionError is a
            // NetworkError, so it gets the network alert, while AuthFailureError, ParseError and
            // plain VolleyError fall through to the last branch. Each branch shows nothing while
            // the activity is finishing and swallows any exception thrown while showing its alert.
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError) {
                    if (!((Activity) context).isFinishing()) {
                        try {
                            hideDialog();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(DisplayAdhaarDetailsActivity.this);
                            builder1.setCancelable(true);
                            // Retry reruns the whole request, which shows the progress dialog
                            // again; Cancel only closes the alert.
                            builder1.setTitle("Alert").setMessage("Request Timeout. Poor Connection.").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                public void onClick(DialogInterface dialog, int which) {
                                    UpdateEmployeeDetailsToServerPOST();
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        } catch (Exception e) {
                        }
                    }
                } else if (error instanceof ServerError) {
                    if (!((Activity) context).isFinishing()) {
                        try {
                            hideDialog();
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(DisplayAdhaarDetailsActivity.this);
                            builder2.setCancelable(true);
                            // A server error offers no retry, only dismissal.
                            builder2.setTitle("Alert").setMessage("Please Try Again. If problem persists, please contact Administrator.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        } catch (Exception e2) {
                        }
                    }
                } else if (error instanceof NetworkError) {
                    if (!((Activity) context).isFinishing()) {
                        try {
                            hideDialog();
                            AlertDialog.Builder builder3 = new AlertDialog.Builder(DisplayAdhaarDetailsActivity.this);
                            builder3.setCancelable(true);
                            builder3.setTitle("Alert").setMessage("Check Network Connection and Try Again.").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                public void onClick(DialogInterface dialog, int which) {
                                    UpdateEmployeeDetailsToServerPOST();
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        } catch (Exception e3) {
                        }
                    }
                } else if (!((Activity) context).isFinishing()) {
                    try {
                        hideDialog();
                        AlertDialog.Builder builder = new AlertDialog.Builder(DisplayAdhaarDetailsActivity.this);
                        builder.setCancelable(false);
                        builder.setTitle("Alert").setMessage("" + error.toString() + ". Please contact Administrator.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                            public void onClick(DialogInterface dialog, int which) {
                                // clearAffinity runs on the session first. Then finishAffinity
                                // closes this activity and those below it in the task that share
                                // its affinity.
                                sessionManager.clearAffinity();
                                finishAffinity();
                            }
                        }).show();
                    } catch (Exception e4) {
                    }
                }
            }
        }) {
            // Volley calls this when it builds the form body. It sends the user id, the company
            // database name passed through dbhandler.convertEncodedString, the raw Aadhaar JSON
            // string captured in onCreate, and the employee id from UserData.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap();
                params.put("userID", userDetails.get("userid"));
                params.put("DBName", dbhandler.convertEncodedString(userDetails.get("compnayDatabase")));
                params.put("aadhardetailsSavetmp", userDetails.get(SessionManager.KEY_ADHAAR_RESPONSE));
                params.put("ExEmpID", UserData.getEmpId());
                return params;
            }
        };
        // The first timeout is 30 seconds, and a timed-out attempt is retried once. With
        // multiplier 1.0, Volley grows the timeout to 30000 plus 30000 times 1.0, so the second
        // attempt waits 60 seconds before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        // Sent through the request queue held by MyApplication; nothing here keeps a handle to
        // cancel it.
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Closes the progress dialog only while the activity is alive and the dialog is showing, and
     * swallows any window error. Every response path can call it without checking first.
     */
    private void hideDialog() {
        if (!((Activity) this.context).isFinishing() && this.spotsDialog.isShowing()) {
            try {
                this.spotsDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows the progress dialog once; a repeat call while it is showing, as from a retry, does
     * nothing.
     */
    private void showdialog() {
        if (!((Activity) this.context).isFinishing() && !this.spotsDialog.isShowing()) {
            try {
                this.spotsDialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The toolbar home button returns to GetAadharDeailsActivity without clearing the stored
     * response, and still passes the item on to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                startActivity(new Intent(this.context, GetAadharDeailsActivity.class));
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * super.onBackPressed finishes this activity, and GetAadharDeailsActivity is then started in
     * its place; the stored response is left as it is.
     */
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this.context, GetAadharDeailsActivity.class));
        finish();
    }
}
