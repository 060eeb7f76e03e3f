package in.lanmerel.sdk.utils;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/** A Volley request with a JSON body, or none, whose answer is a JSON object. */
public class AsyncJsonRequest extends JsonObjectRequest {

    public AsyncJsonRequest(int method, String url, JSONObject jsonRequest,
                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // method is a Volley Request.Method value. A null jsonRequest sends no body.
        super(method, url, jsonRequest, listener, errorListener);
    }

    /** A POST of jsonRequest. */
    public AsyncJsonRequest(String url, JSONObject jsonRequest,
                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Always a POST, whatever jsonRequest holds.
        super(Method.POST, url, jsonRequest, listener, errorListener);
    }
}
