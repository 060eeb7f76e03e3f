package com.wellebex.helper;

import android.content.Context;
import android.net.Uri;

import java.net.URISyntaxException;

public class FileUtils {

    /** The path of the picked file, or null when it has none. */
    public static String getRealPath(Context context, Uri uri) {
        // Only a scheme other than file or content reaches the catch; other lookups already return
        // null themselves.
        try {
            return PathUtil.getPath(context, uri);
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
