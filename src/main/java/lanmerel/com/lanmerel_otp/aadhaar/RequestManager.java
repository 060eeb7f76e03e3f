/*
 * Sends an AadhaarRequest's JSON body to a given URL through Volley and hands the reply to a
 * callback as a string. The two request methods differ only in error handling: authRequest shows
 * an extra dialog and logs the error. Both share one lazily created static queue, add an API key
 * header taken from string resources, and allow a single 20-second attempt. Volley delivers
 * listener calls on the main thread, which lets them show dialogs with the given context.
 */
package lanmerel.com.lanmerel_otp.aadhaar;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import lanmerel.com.lanmerel_otp.R;
import lanmerel.com.lanmerel_otp.Utilities.AsyncJsonRequest;

public class RequestManager {

    /** One queue for every request, so its threads are started once. */
    private static RequestQueue queue;

    /**
     * On failure, the callback gets onError with the server's body, or with the error itself
     * after a dialog when there is no body.
     */
    public void authRequest(final Context context, final AadhaarRequest adhaarRequest, final CallBackResponseOnSuccess callBack,
                            String url) {
        // getRequestJson is called now, so later changes to adhaarRequest do not affect this
        // request.
        AsyncJsonRequest apiRequest = new AsyncJsonRequest(url, adhaarRequest.getRequestJson(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Success passes the whole JSON reply as a compact string, and parsing is
                        // left to the callback.
                        callBack.onSuccess(response.toString());

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorResponse = null;
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null && networkResponse.data != null) {
                            // The body bytes are decoded with the platform default charset, which
                            // is UTF-8 on Android.
                            errorResponse = new String(networkResponse.data);
                            callBack.onError(errorResponse);
                        } else {

                            // With no response body, such as on a timeout, the user sees this
                            // dialog and then the one below, and the callback gets Volley's error
                            // text. The context must be an Activity for AlertDialog to show.
                            new AlertDialog.Builder(context)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage("response is null")
                                    .setPositiveButton("ok", null)
                                    .show();
                            callBack.onError(error.toString());


                        }
                        // errorResponse is set only in the branch with a body, so this second
                        // dialog appears exactly when the first one did.
                        if (errorResponse == null) {
                            new AlertDialog.Builder(context)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage("something went Wrong! Please, try after sometime " )
                                    .setPositiveButton("ok", null).show();

                        }
                        // Logged for every error, with or without a body.
                        Log.d("check volleyError", error.toString());

                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A fresh map is built per call, so the context must still be valid when Volley
                // prepares the request.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("QT_API_KEY", context.getString(R.string.api_key));
                return headers;
            }
        };
        // Created on first use. Later calls reuse it, whatever context they pass.
        if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
        int socketTimeout = 20000;//20 seconds, no retries
        // Zero retries means a single attempt, so the backoff multiplier has no effect.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        apiRequest.setRetryPolicy(policy);
        queue.add(apiRequest);
    }

    /*ekyc request send and response here*/

    public void ekycRequest(final Context context, final AadhaarRequest adhaarRequest, final CallBackResponseOnSuccess callBack, String url) {
        // Same request as authRequest. On failure with no body it shows only the first dialog and
        // does not log.
        AsyncJsonRequest apiRequest = new AsyncJsonRequest(url, adhaarRequest.getRequestJson(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callBack.onSuccess(response.toString());

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorResponse = null;
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null && networkResponse.data != null) {
                            errorResponse = new String(networkResponse.data);
                            callBack.onError(errorResponse);
                        } else {


                            new AlertDialog.Builder(context)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage("response is null")
                                    .setPositiveButton("ok", null)
                                    .show();
                            callBack.onError(error.toString());


                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("QT_API_KEY", context.getString(R.string.api_key));
                return headers;
            }
        };
        if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
        int socketTimeout = 20000;//20 seconds, no retries
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        apiRequest.setRetryPolicy(policy);
        queue.add(apiRequest);

    }

    /**
     * For each request, exactly one of these methods is called, once, on the main thread.
     */
    public interface CallBackResponseOnSuccess
    {
        public void onSuccess(String response);
        public void onError(String errorResponse);
    }
}
