/*
 * Reports whether the device has an active network that is connected or connecting and is of the
 * mobile or Wi-Fi type. Any other network type, such as Ethernet, gives false, as does a missing
 * ConnectivityManager.
 */
package in.lanmerel.sdk.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetService {
    /**
     * Holds the manager fetched on the most recent call; each call fetches it again.
     */
    private static ConnectivityManager connectivityManager;

    public static boolean isNetworkStatusAvialable (Context context) {
        connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfos = connectivityManager.getActiveNetworkInfo();
            if (netInfos != null && (netInfos.isConnected() || netInfos.isConnectedOrConnecting()))
                if (netInfos.getType() == ConnectivityManager.TYPE_MOBILE
                        || netInfos.getType() == ConnectivityManager.TYPE_WIFI)
                    return true;
        }
        return false;
    }
}
