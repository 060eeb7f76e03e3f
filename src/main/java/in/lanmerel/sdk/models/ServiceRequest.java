/*
 * Sends the held AadhaarRequest, as built by its getRequestJson, to a given URL through one shared
 * Volley queue, and reports the outcome to a ResponseManager as plain text. ekycRequest and
 * authRequest build the same request with the same headers, timeout and callbacks, so choosing
 * between them changes nothing about what this class sends. Success passes the response JSON's
 * toString; failure passes either the raw error body or a fixed message.
 */
package in.lanmerel.sdk.models;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import in.lanmerel.sdk.R;
import in.lanmerel.sdk.utils.AsyncJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ServiceRequest implements ServiceManager {

    /**
     * Set once by the constructor; SubmitOtpActivity creates a new ServiceRequest for each submit.
     */
    AadhaarRequest aadhaarRequest;
    /** One queue for every request, so its threads are started once. */
    private static RequestQueue queue;

    public ServiceRequest(AadhaarRequest aadhaarRequest) {
        this.aadhaarRequest = aadhaarRequest;
    }

    @Override
    public void ekycRequest(Context context, ResponseManager responseManager, String BASE_URL) {
        // Built without an explicit method, unlike ConsentRequest's GET and PUT calls, with the
        // getRequestJson result as the body.
        AsyncJsonRequest requestJson = new AsyncJsonRequest(BASE_URL, aadhaarRequest.getRequestJson(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Hands back the parsed reply re-serialized by toString, so key order and spacing
                // may differ from the server's raw text.
                responseManager.onSuccess(response.toString());
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                // When a body is present, as with an HTTP error status, it is decoded with the
                // default charset. Otherwise, as on a timeout, the fixed null-response string is
                // used.
                if (networkResponse != null && networkResponse.data != null) {
                    responseManager.onError(new String(networkResponse.data));
                } else {
                    responseManager.onError(context.getString(R.string.sdk_null_response_error));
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
        // Created lazily from the application context, so the static queue holds no reference to
        // the calling Activity. Whichever of the two methods runs first creates it.
        if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
        // 50000 ms timeout with zero retries, the same as requestOtp and requestConsent.
        requestJson.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requestJson);
    }

    @Override
    public void authRequest(Context context, ResponseManager responseManager, String BASE_URL) {
        AsyncJsonRequest requestJson = new AsyncJsonRequest(BASE_URL, aadhaarRequest.getRequestJson(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                responseManager.onSuccess(response.toString());
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    responseManager.onError(new String(networkResponse.data));
                } else {
                    responseManager.onError(context.getString(R.string.sdk_null_response_error));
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
        // Same lazy creation as in ekycRequest; both methods then share one queue.
        if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
        requestJson.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requestJson);
    }
}
