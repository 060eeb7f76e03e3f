package ValdaTor.Driver;

import android.util.Log;

/** The driver's log. */
public class SGLog {

    /**
     * Both methods pass the caller's tag and message straight to android.util.Log.
     */
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
