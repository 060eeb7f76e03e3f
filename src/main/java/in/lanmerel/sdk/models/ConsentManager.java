/*
 * Declares the consent calls: loading agreement text into a TextView and reporting a denial, both
 * tied to an Activity.
 */
package in.lanmerel.sdk.models;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

public interface ConsentManager {
    void requestConsent(String url, Activity activity, String mRequestType, TextView consentMessage);
    void denyConsent(String url, Activity activity, String mRequestType, View progressOverlay);
}
