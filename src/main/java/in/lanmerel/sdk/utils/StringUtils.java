/*
 * Gives a null-or-blank check for strings.
 */
package in.lanmerel.sdk.utils;

public class StringUtils {

    public static Boolean isNotNullOrEmpty(String source) {
        Boolean isNotNullOrEmpty = false;
        // Returns true only for non-null text with a character left after trim(), so "  " gives
        // false.
        if (null != source && source.trim().length() > 0) {
            isNotNullOrEmpty = true;
        }
        return isNotNullOrEmpty;
    }
}
