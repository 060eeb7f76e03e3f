/*
 * Sends the consent-step calls with Volley and turns each reply into an Activity action.
 * requestOtp opens or replaces the OTP entry screen, requestConsent fills in the agreement text,
 * and denyConsent ends the screen with DENY_REQUEST. Every request carries the same three fixed
 * headers, a timeout with no retries, and a fresh RequestQueue made from the given Activity.
 * Errors from requestOtp and requestConsent finish the calling Activity with RESULT_FIRST_USER,
 * putting either the raw error body or the null-response message under ActivityResult, alongside
 * the request type.
 */
package in.lanmerel.sdk.models;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import in.lanmerel.sdk.R;
import in.lanmerel.sdk.activity.SubmitOtpActivity;
import in.lanmerel.sdk.utils.AsyncJsonRequest;
import in.lanmerel.sdk.utils.ConstantsUtil;
import in.lanmerel.sdk.utils.LoadingUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsentRequest implements ConsentManager, OtpReqManager {

    @Override
    public void requestOtp(String URL, Activity activity, String mRequestType, View progressOverlay, String gatewayID) {
        // GET with no body. gatewayID and mRequestType are copied into the new screen's extras so
        // it can build its own "/otp" URL and report the type back.
        AsyncJsonRequest requestJson = new AsyncJsonRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LoadingUtil.animateView(progressOverlay, View.GONE, 0, 200);
                // Fallback prompt, kept when the reply has no Description key. replaceAll strips
                // every double-quote character, so a Description whose text is "OTP sent" with the
                // quotes included is shown as OTP sent.
                String responseText = activity.getString(R.string.sdk_otp_request_sent);
                try {
                    responseText = response.getString("Description").replaceAll("\"", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent requestOtpIntent = new Intent(activity, SubmitOtpActivity.class);
                requestOtpIntent.putExtra("gateway_transaction_id", gatewayID);
                requestOtpIntent.putExtra("key_request_type", mRequestType);
                requestOtpIntent.putExtra("otp_response", responseText);
                // A resend from the OTP screen replaces that screen; its result still goes to
                // the consent screen that started the first one.
                if (activity instanceof SubmitOtpActivity) {
                    activity.startActivity(requestOtpIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
                    activity.finish();
                } else {
                    // First request from a screen other than the OTP screen: the result comes back
                    // to that activity under REQUEST_FOR_OTP.
                    activity.startActivityForResult(requestOtpIntent, ConstantsUtil.REQUEST_FOR_OTP);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingUtil.animateView(progressOverlay, View.GONE, 0, 200);
                // A failure with a response body, such as an HTTP error status, passes that body
                // back, decoded with the platform default charset. A failure with no response,
                // such as a timeout, leaves networkResponse null and sends the fixed null-response
                // message.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    String errorMessage = new String(networkResponse.data);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("ActivityResult", errorMessage);
                    resultIntent.putExtra("key_request_type", mRequestType);
                    activity.setResult(Activity.RESULT_FIRST_USER, resultIntent);
                    // Finishing here closes whichever screen made the call: the consent screen on
                    // a first request, or the OTP screen on a resend, whose result then goes to
                    // its own caller.
                    activity.finish();
                } else {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("ActivityResult", activity.getString(R.string.sdk_null_response_error));
                    resultIntent.putExtra("key_request_type", mRequestType);
                    activity.setResult(Activity.RESULT_FIRST_USER, resultIntent);
                    activity.finish();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each of the five requests in this document sends these same three headers, so a
                // change has to be made in all of them.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-lanmerel-gateway-open", "y");
                headers.put("x-lanmerel-source", "APP");
                headers.put("x-lanmerel-sdk", "android_valdator_v4");
                return headers;
            }
        };
        // 50000 ms timeout with zero retries, so one failed attempt goes straight to
        // onErrorResponse and the backoff multiplier never applies.
        requestJson.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new queue is made from the Activity on every call, unlike ServiceRequest, which keeps
        // one static queue.
        RequestQueue queue = Volley.newRequestQueue(activity);
        queue.add(requestJson);
    }

    @Override
    public void requestConsent(String URL, Activity activity, String mRequestType, TextView consentMessage) {
        // A one-element array, because the anonymous listener may only capture effectively final
        // locals; the array's element can still be written.
        String responseText[] = {""};
        AsyncJsonRequest requestJson = new AsyncJsonRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply without an agreement key leaves the TextView unchanged. This call does
                // not touch any progress overlay.
                try {
                    responseText[0] = response.getString("agreement");
                    consentMessage.setText(responseText[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failing to load the agreement ends the consent screen itself, with the same
                // result extras as requestOtp's errors.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    String errorMessage = new String(networkResponse.data);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("ActivityResult", errorMessage);
                    resultIntent.putExtra("key_request_type", mRequestType);
                    activity.setResult(Activity.RESULT_FIRST_USER, resultIntent);
                    activity.finish();
                } else {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("ActivityResult", activity.getString(R.string.sdk_null_response_error));
                    resultIntent.putExtra("key_request_type", mRequestType);
                    activity.setResult(Activity.RESULT_FIRST_USER, resultIntent);
                    activity.finish();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-lanmerel-gateway-open", "y");
                headers.put("x-lanmerel-source", "APP");
                headers.put("x-lanmerel-sdk", "android_valdator_v4");
                return headers;
            }
        };
        requestJson.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = Volley.newRequestQueue(activity);
        queue.add(requestJson);
    }

    @Override
    public void denyConsent(String URL, Activity activity, String mRequestType, View progressOverlay) {
        // PUT with no body. Whatever the outcome, the screen finishes with DENY_REQUEST and only
        // the request type as an extra.
        AsyncJsonRequest requestJson = new AsyncJsonRequest(Request.Method.PUT, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LoadingUtil.animateView(progressOverlay, View.GONE, 0, 200);
                Intent resultIntent = new Intent();
                resultIntent.putExtra("key_request_type", mRequestType);
                // DENY_REQUEST is used for both success and failure, so the caller cannot tell
                // whether the denial reached the server.
                activity.setResult(ConstantsUtil.DENY_REQUEST, resultIntent);
                activity.finish();
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingUtil.animateView(progressOverlay, View.GONE, 0, 200);
                NetworkResponse networkResponse = error.networkResponse;
                // The error body is checked only to pick a branch; neither branch forwards it, and
                // both set the same result.
                if (networkResponse != null && networkResponse.data != null) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("key_request_type", mRequestType);
                    activity.setResult(ConstantsUtil.DENY_REQUEST, resultIntent);
                    activity.finish();
                } else {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("key_request_type", mRequestType);
                    activity.setResult(ConstantsUtil.DENY_REQUEST, resultIntent);
                    activity.finish();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-lanmerel-gateway-open", "y");
                headers.put("x-lanmerel-source", "APP");
                headers.put("x-lanmerel-sdk", "android_valdator_v4");
                return headers;
            }
        };
        // Allows 60000 ms, 10 s more than the other requests in this document, still with zero
        // retries.
        requestJson.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = Volley.newRequestQueue(activity);
        queue.add(requestJson);
    }
}
