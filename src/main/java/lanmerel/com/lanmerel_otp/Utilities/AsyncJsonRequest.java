package lanmerel.com.lanmerel_otp.Utilities;

import com.android.volley.Response;

import org.json.JSONObject;

/** The gateway's JSON request: the same as the newer SDK's. */
public class AsyncJsonRequest extends in.lanmerel.sdk.utils.AsyncJsonRequest {

    /**
     * Both constructors pass straight to the SDK's class, so any change in behaviour belongs
     * there.
     */
    public AsyncJsonRequest(int method, String url, JSONObject jsonRequest,
                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public AsyncJsonRequest(String url, JSONObject jsonRequest,
                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }
}
