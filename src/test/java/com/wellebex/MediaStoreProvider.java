package com.wellebex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Test helper: the device's media store, which the host does not have. Inserted pictures become
 * files; a file that the platform scans ("scan_file", as it does for a file: address that an app
 * targeting 29 or lower hands to the camera) gets an address of its own. A picture's path is
 * answered in the _data column, for its address or for an id asked as "_id=?". Registered under
 * the media documents authority, it is also the provider that hands the system file picker's
 * documents out (content://com.android.providers.media.documents/document/image:77).
 */
public class MediaStoreProvider extends ContentProvider {

    /**
     * The last id handed out. Ids start at 1 and are shared by inserts and scans.
     */
    private int count;
    /**
     * Scanned files by their id segment, so a scan's address leads back to the scanned path and
     * not to a cache file.
     */
    private final Map<String, File> scanned = new HashMap<>();

    private File file(String id) {
        // Keeps what follows the first colon, so "image:77" gives "77". An id without a colon is
        // kept whole, since -1 + 1 = 0.
        id = id.substring(id.indexOf(':') + 1);
        File dir = new File(getContext().getCacheDir(), "media");
        dir.mkdirs();
        // Unscanned ids map to media/<id>.jpg in the cache dir, whether that file exists or not.
        return scanned.containsKey(id) ? scanned.get(id) : new File(dir, id + ".jpg");
    }

    private File file(Uri uri) {
        return file(uri.getLastPathSegment());
    }

    /** The file behind a media store address, where a camera app writes the picture. */
    static File fileBehind(Uri address) {
        // The cursor's only column is _data, so column 0 holds the path.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(address, null, null, null, null)) {
            cursor.moveToFirst();
            return new File(cursor.getString(0));
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String path, Bundle extras) {
        // Any method name is taken as a scan, with path as the file scanned.
        Uri address = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ++count);
        scanned.put(address.getLastPathSegment(), new File(path));
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, address);
        return out;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The values are ignored. The picture's file only appears when something writes through
        // openFile.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ++count);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        try {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        } catch (java.io.FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        // selectionArgs, when given, hold the id asked as "_id=?". The selection text itself is
        // not read.
        cursor.addRow(new Object[]{(args != null ? file(args[0]) : file(uri)).getAbsolutePath()});
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Nothing changes, yet one row is reported.
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Returns 0 when there was no file to delete.
        return file(uri).delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
