package com.wellebex;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.Spinner;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wellebex.app.MyApplication;
import com.wellebex.database.dbhandler;
import com.wellebex.helper.Country;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity {

    private Context context = this;

    private HashMap<String, String> userDetails = new HashMap<>();

    private String TAG = DashboardActivity.class.getSimpleName();

    //Checkbox
    private CheckBox chkSameAs;

    private Spinner spnBranch;
    private ArrayList<Integer> list_branchId = new ArrayList<>();

    private ArrayList<Integer> list_BankBranchMasterID = new ArrayList<>();
    private ArrayList<String> list_BankBranchName = new ArrayList<>();
    MyCustomBranchAdapter customBankBranchAdapter;
    private ArrayList<Country> list_AllBankBranchData = new ArrayList<Country>();
    private ArrayList<String> list_IFSCode = new ArrayList<>();

    private int d;

    private AdditionalAttachmentsRecyclerViewAdapter adapter;

    //Client And Site
    private Spinner spnClient;
    private ArrayList<String> list_clientName = new ArrayList<>();
    private ArrayList<String> list_clientId = new ArrayList<>();
    private Spinner spnSite;
    private ArrayList<String> list_siteName = new ArrayList<>();
    private ArrayList<String> list_siteId = new ArrayList<>();

    //State
    private Spinner spnStateLocal;
    private Spinner spnStateNative;
    private ArrayList<Integer> list_stateId = new ArrayList<>();

    //Local District/Taluka
    private Spinner spnDistrictLocal;
    private ArrayList<String> list_local_district = new ArrayList<>();
    private ArrayList<Integer> list_local_district_id = new ArrayList<>();
    private Spinner spnTalukaLocal;
    private ArrayList<String> list_local_taluka = new ArrayList<>();
    private ArrayList<Integer> list_local_taluka_id = new ArrayList<>();

    //Native District/Taluka
    private Spinner spnDistrictNative;
    private ArrayList<String> list_native_district = new ArrayList<>();
    private ArrayList<Integer> list_native_district_id = new ArrayList<>();
    private Spinner spnTalukaNative;
    private ArrayList<String> list_native_taluka = new ArrayList<>();
    private ArrayList<Integer> list_native_taluka_id = new ArrayList<>();

    private String ADHAAR_LOCAL_DISTRICT = "";

    /**
     * Loads the branches of one bank into four lists. The first three lists run in parallel and
     * start with a placeholder at index 0. list_AllBankBranchData has no placeholder, so its entry
     * i matches entry i + 1 of the other three.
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

                        // All four lists are cleared before refilling so a second response, such
                        // as one from a retry, does not append duplicates.
                        list_BankBranchMasterID.clear();
                        list_BankBranchName.clear();
                        list_IFSCode.clear();
                        list_AllBankBranchData.clear();

                        // The placeholder uses id 0 and an empty IFSC code so that every position
                        // still has an id and a code.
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
                                // The shown name joins the branch name and code, for example "Main
                                // Road - ABC0001234", while list_IFSCode keeps the bare code.
                                list_BankBranchName.add(obj.getString("BankBranchName") + " - " + obj.getString("IFSCode"));
                                // The id is stored as text here, while list_BankBranchMasterID
                                // keeps it as an int.
                                list_AllBankBranchData.add(new Country(obj.getString("BankBranchName"), String.valueOf(obj.getInt("BankBranchMasterID")), obj.getString("IFSCode")));
                            }

                            customBankBranchAdapter = new MyCustomBranchAdapter(context, R.layout.simple_textview, list_AllBankBranchData);



                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The dialog is also hidden when parsing fails, so a bad body leaves the
                        // lists holding only the placeholder rather than leaving the dialog open.
                        hideDialog();
                    }
                }, new Response.ErrorListener() {

            // Retry unless the server or the network failed
            @Override
            public void onErrorResponse(VolleyError error) {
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
     * Loads talukas for the district selected in either the local or the native spinner. Any
     * adapterType that contains "local" picks the local side; every other value picks the native
     * side.
     */
    private void getTTalukaDetailsAndsetdapter(final String adapterType) {

        showdialog();

        String url;

        // The district id is looked up by spinner position, so list_local_district_id must stay
        // aligned with the district spinner. At position 0 this sends districtID=0.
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

                            // Index 0 is a placeholder with id 0, which keeps the names and ids
                            // aligned with the spinner positions.
                            list_local_taluka.add("Select Taluka");
                            list_local_taluka_id.add(0);

                            try {

                                JSONObject tempObj = new JSONObject(response);
                                // The array is read under the key "District", the same value that
                                // is sent as setTalukaDropID.
                                JSONArray talukaArray = tempObj.getJSONArray("District");

                                for (int i = 0; i < talukaArray.length(); i++) {
                                    JSONObject obj = talukaArray.getJSONObject(i);
                                    list_local_taluka.add(obj.getString("TalukaName"));
                                    list_local_taluka_id.add(obj.getInt("TalukaMasterID"));
                                }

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

                                // With "same as" checked, the native taluka takes the local
                                // position. This only picks the same taluka when both lists were
                                // loaded for the same district and came back in the same order.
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
                    // A retry resends the same request with the same adapterType. There is no
                    // limit, so the request repeats until it succeeds or fails with a server or
                    // network error.
                    getTTalukaDetailsAndsetdapter(adapterType);
                }
            }
        });

        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Loads districts for the selected local or native state. Both sides look up the id in the
     * same list_stateId, so the two state spinners must share one ordering.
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
                            // The placeholder at index 0 has id 0 and keeps the ids aligned with
                            // the spinner positions used by getTTalukaDetailsAndsetdapter.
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

                                // When ADHAAR_LOCAL_DISTRICT is set, the local district is
                                // preselected by exact name. The stored value is uppercased before
                                // lookup, so it only matches when the district name in the list is
                                // in upper case. A miss gives an index of -1.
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

                                // With "same as" checked, the native district copies the local
                                // position. This assumes both lists were built for the same state.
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
     * Loads clients for the selected branch. The site lists are cleared here as well, because any
     * earlier sites belong to the previous client.
     */
    private void getClient() {

        showdialog();

        list_clientId.clear();
        list_clientName.clear();
        list_siteId.clear();
        list_siteName.clear();

        // The client ids are kept as strings, and the placeholder id is "0".
        list_clientName.add("Select Client");
        list_clientId.add("0");

        // The branch id comes from list_branchId at the branch spinner's position, so that list
        // must be aligned with spnBranch.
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
                            spnClient.setAdapter(ClientArray);
                            // Selecting position 0 resets the spinner to the placeholder after
                            // each load.
                            spnClient.setSelection(0);

                        } catch (JSONException e) {
                            e.printStackTrace();

                            // If parsing fails, the lists are replaced by one "No Client
                            // Available" entry with id "0", so the spinner still has exactly one
                            // item and one matching id.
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
                    // Calling getClient again also clears and rebuilds the placeholder before the
                    // request is resent.
                    getClient();
                }
            }
        });

        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Loads sites for the selected branch and client. Both ids are read by spinner position, so
     * the client lists must be aligned with spnClient when this runs.
     */
    private void getSite() {

        showdialog();

        list_siteId.clear();
        list_siteName.clear();

        // The placeholder site id is the string "0", matching the client lists.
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
                            e.printStackTrace();

                            // If parsing fails, the lists fall back to one "No Site Available"
                            // entry with id "0".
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
                    // This retry repeats the whole call, including the clear and placeholder
                    // steps, and reads the current spinner selections again.
                    getSite();
                }
            }
        });

        MyApplication.getInstance().addToRequestQueue(strReq);
    }
}
