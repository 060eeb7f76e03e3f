/*
 * Shows a sign-in form, checks that both fields are filled, and posts the credentials to the login
 * web service through the app's shared Volley queue. A response containing "true" stores the user
 * details and credentials in the session and opens company selection, closing this screen. Any
 * other response shows a snackbar. Failures are sorted by Volley error type into a snackbar, a
 * retry dialog, or a dialog that exits the app. A spinner dialog is shown before each request and
 * hidden when its result arrives, so showdialog must run before hideDialog.
 */
package com.wellebex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wellebex.app.MyApplication;
import com.wellebex.database.dbhandler;
import com.wellebex.session.SessionManager;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;


public class LoginActivity extends AppCompatActivity {

    private CoordinatorLayout coordinatorLayout;
    private Button btnSignin;
    private EditText edtUsername, edtPassword;
    private TextInputLayout edtUsernameWrapper, edtPasswordWrapper;
    /**
     * Whole-string pattern: a local part of 1 to 256 characters from the listed class, "@", a
     * label that starts with a letter or digit and has up to 65 characters, then one or more
     * groups, each made of any one character followed by a label of 1 to 26 characters starting
     * with a letter or digit.
     */
    public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "[a-zA-Z0-9+.d_%-+]{1,256}" +
                    "@" +
                    "[a-zA-Z0-9][a-zA-Z0-9-]{0,64}" +
                    "(." +
                    "[a-zA-Z0-9][a-zA-Z0-9-]{0,25}" +
                    ")+"
    );
    /**
     * The activity itself, used for the session manager, intents and dialogs, and cast back to
     * Activity in the error listener to check isFinishing.
     */
    private Context context = this;
    /**
     * Set by showdialog and null until the first request, which is why hideDialog needs showdialog
     * to have run first.
     */
    private SpotsDialog spotsDialog;
    private HashMap<String, String> userDetails = new HashMap<String, String>();
    private ArrayList<String> list_CompanyName = new ArrayList<String>();
    private ArrayList<String> list_CompanyId = new ArrayList<String>();
    private SessionManager sessionManager;
    private TextView tvURLLink;
    private String TAG = LoginActivity.class.getSimpleName();
    /**
     * Recomputed on each Sign-in tap and read only by that tap's handler to decide whether to send
     * the request.
     */
    Boolean isError = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The floating button only shows a sample snackbar whose action has no handler.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        sessionManager = new SessionManager(context);
        // Loads the stored session details when the screen is created.
        userDetails = sessionManager.getSessionDetails();
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinateLayout);
        btnSignin = (Button) findViewById(R.id.btnLogin);
        edtUsername = (EditText) findViewById(R.id.edtUsername);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtUsernameWrapper = (TextInputLayout) findViewById(R.id.edtUsernameWrapper);
        edtPasswordWrapper = (TextInputLayout) findViewById(R.id.edtPasswordWrapper);
        tvURLLink=(TextView)findViewById(R.id.tvURLLink);

        tvURLLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the vendor site in whatever app handles ACTION_VIEW for an http link,
                // usually the browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example"));
                startActivity(browserIntent);
            }
        });


        btnSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The username check must come first because its else branch resets isError to
                // false, while the password check can only set it. For example, username "a" with
                // an empty password gives false and then true, so no request is sent.
                if (edtUsername.length() == 0) {
                    isError =true;
                    edtUsernameWrapper.setErrorEnabled(true);
                    edtUsernameWrapper.setError("Enter Username");
                } else {
                    isError =false;
                    edtUsernameWrapper.setErrorEnabled(false);
                }
                if (edtPassword.length() == 0) {
                    isError=true;
                    edtPasswordWrapper.setErrorEnabled(true);
                    edtPasswordWrapper.setError("Enter Password");

                } else {
                    edtPasswordWrapper.setErrorEnabled(false);
                }
                // Reached with isError false only when both fields are non-empty.
                if(!isError) {
                    getUserLoginDetilsFromServer();
                }
            }
        });
    }

    private void getUserLoginDetilsFromServer() {
        showdialog();
        // The username is passed through dbhandler.convertEncodedString before it is appended as a
        // query parameter, and inputType is always fixed to j.
        String url = "https://app.vendor.example/WebService.asmx/AppLoginCheck?inputType=j"
                + "&userName=" + dbhandler.convertEncodedString(edtUsername.getText().toString());
        // the password goes in the request body, not in the URL
        Log.d(TAG, "URL GetLoginDetails :" + url);
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String res) {

                // Success is a substring test, so any body that contains "true" anywhere counts as
                // a valid login.
                if (res.contains("true")) {

                    // Strips quotes and the "true_" marker, so a body of "\"true_abc\"" becomes
                    // "abc". The username and password stored with it are read from the fields
                    // when the response arrives.
                    String response = res.replace("\"", "").replace("true_", "");
                    sessionManager.setUserDetails(response, edtUsername.getText().toString(), edtPassword.getText().toString());
                    Intent intent = new Intent(context, CompanySelectionActivity.class);
                    startActivity(intent);
                    // Finishing removes the login screen from the back stack, so Back from company
                    // selection does not return here.
                    finish();
                } else {
                    Snackbar.make(coordinatorLayout, "Invalid Username or Password", Snackbar.LENGTH_SHORT).show();
                }

                hideDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // HTTP error statuses (ServerError) and connectivity failures (NetworkError) get a
                // short snackbar and no dialog.
                if (error instanceof com.android.volley.ServerError || error instanceof NetworkError) {
                    // Skips UI work while the activity is finishing. Any exception thrown while
                    // hiding the spinner or showing the snackbar is swallowed.
                    if (!((Activity) context).isFinishing()) {
                        {
                            try {
                                hideDialog();
                                Snackbar.make(coordinatorLayout, "NetworkError", Snackbar.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                                // ignore
                            }
                        }
                    }
                } else if (error instanceof TimeoutError) {
                    if (!((Activity) context).isFinishing()) {
                        {
                            try {
                                hideDialog();
                                // The timeout dialog can be cancelled. Retry reruns the whole
                                // method, which opens a new spinner and queues a new request.
                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                builder.setCancelable(true);
                                builder.setTitle("Alert");
                                builder.setMessage("Request Timeout. Poor Connection.");
                                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                    @Override
                                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                    public void onClick(DialogInterface dialog, int which) {
                                        getUserLoginDetilsFromServer();
                                    }
                                });
                                builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Exit clears affinity through the session manager, then
                                        // finishAffinity closes this activity and those below it
                                        // in the same task.
                                        sessionManager.clearAffinity();
                                        finishAffinity();
                                    }
                                });
                                builder.show();
                            } catch (Exception ex) {
                                // ignore
                            }
                        }
                    }
                } else {
                    if (!((Activity) context).isFinishing()) {
                        {
                            try {
                                hideDialog();
                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                // This dialog cannot be cancelled, so the only way out is Ok,
                                // which exits the app the same way as Exit above.
                                builder.setCancelable(false);
                                builder.setTitle("Alert");
                                builder.setMessage(error.toString() + ". Please contact Administrator.");
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                    public void onClick(DialogInterface dialog, int which) {
                                        sessionManager.clearAffinity();
                                        finishAffinity();
                                    }
                                });
                                builder.show();
                            } catch (Exception ex) {
                                // ignore
                            }
                        }
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the POST body and form-encodes this map.
                // The password is read from the field at that moment, so each retry sends the
                // current text.
                params.put("Password", edtPassword.getText().toString());
                return params;
            }
        };

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes on the application-wide queue, and Volley delivers both listeners on
        // the main thread, which lets them touch views directly.
        MyApplication.getInstance().
                addToRequestQueue(jsonObjReq);
    }

    private void hideDialog() {
        // Needs spotsDialog to be non-null. A failure while dismissing is ignored.
        if (spotsDialog.isShowing())
            try {
                spotsDialog.dismiss();
            } catch (Exception ex) {
                // ignore
            }
    }

    private void showdialog() {
        // Each call builds a fresh dialog and replaces the reference, so hideDialog only dismisses
        // the latest one. Because it is cancelable, Back can close it while the request keeps
        // running.
        spotsDialog = new SpotsDialog(context);
        spotsDialog.setCancelable(true);
        if (!spotsDialog.isShowing()) {
            try {
                spotsDialog.show();
            } catch (Exception ex) {
                //ignore
            }
        }

    }

    private boolean checkEmail(String email) {
        System.out.println("Email Validation:==>" + email);
        // Prints the input to standard output first. matches() succeeds only if the whole string
        // fits the pattern, not just a part of it.
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }


    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of closing at once. Yes clears affinity and finishes
        // the task's activities, and No just closes the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage("Do you wish to Exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog, int which) {
                        sessionManager.clearAffinity();
                        finishAffinity();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
