package in.lanmerel.sdk.models;

import android.content.Context;

/**
 * Declares two calls that send the held data to a URL and report through ResponseManager.
 */
public interface ServiceManager {
    void ekycRequest(Context context, ResponseManager responseManager, String BASE_URL);
    void authRequest(Context context, ResponseManager responseManager, String BASE_URL);
}
