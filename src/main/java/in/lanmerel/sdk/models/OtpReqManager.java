/*
 * Declares the one call used to request an OTP for a gateway transaction.
 */
package in.lanmerel.sdk.models;

import android.app.Activity;
import android.view.View;

public interface OtpReqManager {
    void requestOtp(String URL, Activity activity, String mRequestType, View progressOverlay, String gatewayId);
}
