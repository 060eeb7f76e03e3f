package lanmerel.com.lanmerel_otp;

import android.content.SharedPreferences;

/**
 * Utility class to store shared preference key
 */

 public class PubVar {
 /**
  * Shared by every screen; set in MantraScanActivity.onCreate.
  */
 public static   SharedPreferences sharedPrefernceDeviceMode;
 /**
  * Used both as the preferences file name and as the entry key.
  */
 public static   String strSpDeviceKey="DEVICE_MODE";
}
