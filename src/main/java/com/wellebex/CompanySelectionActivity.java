package com.wellebex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wellebex.app.MyApplication;
import com.wellebex.database.dbhandler;
import com.wellebex.session.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the signed-in user's companies from the web service. The pick is stored in the session
 * and the registration form opens for it.
 */
public class CompanySelectionActivity extends AppCompatActivity {

    /**
     * Kept in a field so the anonymous listeners, where this means the listener, can still reach
     * the activity.
     */
    private Context context = this;
    private CoordinatorLayout coordinatorLayout;
    private SessionManager sessionManager;
    private HashMap<String, String> userDetails = new HashMap<String, String>();
    private ArrayList<String> list_CompanyId = new ArrayList<String>();
    private ArrayList<String> list_CompanyName = new ArrayList<String>();
    private ArrayList<String> list_CompanyDatabase = new ArrayList<String>();
    private String TAG = CompanySelectionActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_selection);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.select_company);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinateLayout);
        sessionManager = new SessionManager(context);
        userDetails = sessionManager.getSessionDetails();

        ListView lvCompany = (ListView) findViewById(R.id.lvCompany);
        // One index addresses all three lists, because each company appends its id, name and
        // database together.
        lvCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The company is stored before the dashboard starts. finish() keeps Back from
                // returning to this list.
                sessionManager.setCompanyDetails(list_CompanyId.get(position), list_CompanyName.get(position),
                        list_CompanyDatabase.get(position));
                startActivity(new Intent(context, DashboardActivity.class));
                finish();
            }
        });
        getCompanyListFromServer(lvCompany);
    }

    private void getCompanyListFromServer(final ListView lvCompany) {
        // The user id is percent-encoded so that a space or an & cannot break the query string.
        String url = "https://app.vendor.example/WebService.asmx/AppCompanyLoad?inputType=j&UserID="
                + dbhandler.convertEncodedString(userDetails.get(SessionManager.KEY_USERID));
        Log.d(TAG, "URL CompanyLoad :" + url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response without the CompanyLoad array lands in the catch, which shows the
                // snackbar and leaves the list empty.
                try {
                    JSONArray companyArray = new JSONObject(response).getJSONArray("CompanyLoad");
                    for (int i = 0; i < companyArray.length(); i++) {
                        JSONObject company = companyArray.getJSONObject(i);
                        list_CompanyId.add(company.getString("CompanyID"));
                        list_CompanyName.add(company.getString("CompanyName"));
                        list_CompanyDatabase.add(company.getString("DBName"));
                    }
                } catch (JSONException e) {
                    Snackbar.make(coordinatorLayout, "No company found", Snackbar.LENGTH_SHORT).show();
                }
                // The adapter is set even after a parse error, so whatever was read before the
                // error is still listed.
                lvCompany.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, list_CompanyName));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure no adapter is set, and the list stays blank.
                Snackbar.make(coordinatorLayout, "NetworkError", Snackbar.LENGTH_SHORT).show();
            }
        });
        // Volley delivers both listeners on the main thread, so they may touch views directly.
        MyApplication.getInstance().addToRequestQueue(request);
    }
}
