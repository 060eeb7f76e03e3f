package com.wellebex.helper;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.net.URISyntaxException;

/**
 * The file system path behind a file or media content Uri, or behind a document that the system
 * file picker hands out from internal or external storage. Other documents (a cloud file) have
 * none.
 */
public class PathUtil {

    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        // A file Uri already carries the path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            throw new URISyntaxException(uri.toString(), "not a file or content uri");
        }
        String selection = null;
        String[] selectionArgs = null;
        // Only document Uris (two path segments, the first being "document") are decoded by
        // provider; any other content Uri is queried directly for its DATA column.
        if (uri.getPathSegments().size() == 2 && "document".equals(uri.getPathSegments().get(0))) {
            String documentId = DocumentsContract.getDocumentId(uri);
            // Document ids have the form "type:rest"; the limit of 2 keeps any colons inside rest,
            // so "primary:DCIM/a:b.jpg" gives "primary" and "DCIM/a:b.jpg".
            String[] split = documentId.split(":", 2);
            switch (String.valueOf(uri.getAuthority())) {
                case "com.android.externalstorage.documents":
                    // Only the primary volume is mapped to a path; other volumes give null.
                    return "primary".equalsIgnoreCase(split[0]) ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
                case "com.android.providers.downloads.documents":
                    // A "raw:" id carries the file path itself.
                    if ("raw".equals(split[0])) {
                        return split[1];
                    }
                    // An id of the form "type:number" maps to the Files table; a plain number maps
                    // to public_downloads.
                    uri = split.length == 2 ? MediaStore.Files.getContentUri("external", Long.parseLong(split[1]))
                            : ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
                    break;
                case "com.android.providers.media.documents":
                    // Any type other than image or video is looked up as audio.
                    uri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    selection = MediaStore.MediaColumns._ID + "=?";
                    selectionArgs = new String[]{split[1]};
                    break;
                default:
                    return null;
            }
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources accepts a null cursor and closes a real one even when reading it
        // throws.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (IllegalArgumentException e) {
            // the provider has no path column
        }
        return null;
    }
}
