/*
 * Reports whether the device's active network is a Wi-Fi or mobile connection that is connected or
 * still connecting. Every other case gives false, including a missing ConnectivityManager, no
 * active network, or another network type such as Ethernet.
 */
package lanmerel.com.lanmerel_otp.Utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonUtils {

    private static ConnectivityManager connectivityManager;

    // checking Internet Connectivity
    public static boolean isNetworkStatusAvialable(Context context) {
        // The manager is looked up again on every call, so the static field only keeps the most
        // recent lookup.
        connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfos = connectivityManager.getActiveNetworkInfo();
            if (netInfos != null) {
                boolean isMobile = netInfos.getType() == ConnectivityManager.TYPE_MOBILE;
                boolean isWifi = netInfos.getType() == ConnectivityManager.TYPE_WIFI;
                if (netInfos.isConnected() || netInfos.isConnectedOrConnecting())
                    if (isWifi)
                        return true;
                    else if (isMobile)
                        return true;
                    else
                        return false;
                else
                    return false;
            }
            return false;
        } else
            return false;
    }
}
