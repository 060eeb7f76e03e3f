/*
 * Keeps the app's login session in one private SharedPreferences file: a login flag, user id and
 * name, company details and the last Aadhaar verification response, status and type. The
 * constructor opens the file and keeps a single editor, and every setter writes through that
 * editor and commits synchronously, so values are on disk when the call returns. getSessionDetails
 * reads everything back as a map with fixed defaults. checkLogin and logoutUser send the user to
 * LoginActivity, the first when the flag is missing and the second after clearing the whole file.
 */
package com.wellebex.session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.wellebex.LoginActivity;

import java.util.HashMap;

public class SessionManager {

    SharedPreferences pref;
    /**
     * Created once in the constructor and shared by every method, so a commit in any method also
     * writes whatever edits are still pending on it.
     */
    SharedPreferences.Editor editor;
    Context context;
    /**
     * 0 is the value of Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    int PRIVATE_MODE=0;

    private static final String PREF_NAME = "ArhamPref";

    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_USERID = "userid";
    public static final String KEY_USERNAME = "uerfullname";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_COMPANY_NAME = "CompanyName";
    public static final String KEY_COMPANY_ID = "CompanyId";
    public static final String KEY_COMPANY_DATABASE = "compnayDatabase";

    public static String KEY_ADHAAR_VERIFICATION_TYPE = "Adhaar Verification";
    public static String KEY_ADHAAR_RESPONSE = "AadhaarResponse";
    public static String KEY_ADHAAR_STATUS = "AdgharResponseStatus";

    public SessionManager(Context context){
        this.context = context;
        pref = this.context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Sets the login flag that isLoggedIn and checkLogin test; the id is stored as "" + user_id,
     * so a null id is saved as the text "null" rather than removed.
     */
    public void setUserDetails(String user_id, String userName, String password){
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_USERID, "" + user_id);
        editor.putString(KEY_USERNAME, userName);
        editor.commit();
    }

    /**
     * Returns 0 when a session exists and 1 after it has started LoginActivity, so callers can
     * stop their own work when they get 1.
     */
    public int checkLogin() {

        int loginStatus = 0;

        if (!this.isLoggedIn()) {
            Intent i = new Intent(context, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK is needed when the stored context is not an Activity, and CLEAR_TOP drops
            // screens above an existing login screen.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            loginStatus = 1;
        }
        return loginStatus;
    }

    /**
     * clear removes every key in the file, including company and Aadhaar data, so isLoggedIn
     * returns false afterwards.
     */
    public void logoutUser(){
        editor.clear();
        editor.commit();
        Intent i = new Intent(context, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starting Login Activity
        context.startActivity(i);
    }

    /**
     * Same wipe as logoutUser but without opening the login screen.
     */
    public void clearAffinity(){
        editor.clear();
        editor.commit();
    }


    /**
     * Keys that were never written or were cleared come back as defaults: user id "0", Aadhaar
     * status "fail", and "" for everything else.
     */
    public HashMap<String, String> getSessionDetails(){
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_USERID, pref.getString(KEY_USERID, "0"));
        user.put(KEY_USERNAME, pref.getString(KEY_USERNAME, ""));
        user.put(KEY_PASSWORD, pref.getString(KEY_PASSWORD, ""));
        user.put(KEY_COMPANY_NAME, pref.getString(KEY_COMPANY_NAME, ""));
        user.put(KEY_COMPANY_ID, pref.getString(KEY_COMPANY_ID, ""));
        user.put(KEY_COMPANY_DATABASE, pref.getString(KEY_COMPANY_DATABASE, ""));

        user.put(KEY_ADHAAR_RESPONSE, pref.getString(KEY_ADHAAR_RESPONSE, ""));
        user.put(KEY_ADHAAR_STATUS, pref.getString(KEY_ADHAAR_STATUS, "fail"));
        user.put(KEY_ADHAAR_VERIFICATION_TYPE, pref.getString(KEY_ADHAAR_VERIFICATION_TYPE, ""));
        editor.commit();
        return user;
    }

    /**
     * False both before the first setUserDetails and after either clear method.
     */
    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }


    public void setCompanyDetails(String companyId, String companyName, String companyDatabase) {

        editor.putString(KEY_COMPANY_NAME, companyName);
        editor.putString(KEY_COMPANY_ID, companyId);
        editor.putString(KEY_COMPANY_DATABASE, companyDatabase);
        editor.commit();
    }

    public void setAadhaarDetailsResponse(String response, String status, String type) {

        editor.putString(KEY_ADHAAR_RESPONSE, response);
        editor.putString(KEY_ADHAAR_STATUS, status);
        editor.putString(KEY_ADHAAR_VERIFICATION_TYPE, type);
        editor.commit();
    }

}
