package com.wellebex.database;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

public class dbhandler {

    public static String convertEncodedString(String value) {
        // Uri.encode percent-encodes everything except unreserved characters; for example "a b&c"
        // becomes "a%20b%26c".
        return Uri.encode(value);
    }

    public static Bitmap decodeBase64(String input) {
        // Expects bare Base64 without a data-URI prefix; BitmapFactory returns null when the bytes
        // are not an image.
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }
}
