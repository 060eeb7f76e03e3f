package com.wellebex.qrscanner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Takes pictures with the camera until one holds a QR code, then returns its text as the extra
 * "Barcode" with CommonStatusCodes.SUCCESS. Backing out of the camera returns no data.
 */
public class BarcodeCaptureActivity extends AppCompatActivity {

    private static final String TAG = "Barcode-reader";
    private static final int RC_PICTURE = 9002;
    private String picturePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags are only logged. The camera app is not told about them.
        boolean autoFocus = getIntent().getBooleanExtra("AutoFocus", false);
        boolean useFlash = getIntent().getBooleanExtra("UseFlash", false);
        Log.d(TAG, "AutoFocus " + autoFocus + ", UseFlash " + useFlash);
        // Only a fresh start opens the camera. On recreation the camera is already running, so
        // only the path of the picture it will write is restored.
        if (savedInstanceState == null) {
            takePicture();
        } else {
            picturePath = savedInstanceState.getString("picturePath");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app runs in front, so this activity may be destroyed meanwhile. Without the
        // saved path, onActivityResult could not find the picture.
        outState.putString("picturePath", picturePath);
    }

    private void takePicture() {
        // Each attempt gets a new name from the clock, so a retry never reads the previous
        // picture.
        picturePath = new File(getExternalCacheDir(), "qr_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picturePath)));
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startActivityForResult(cameraIntent, RC_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_PICTURE) {
            return;
        }
        // No result is set, so the caller gets RESULT_CANCELED and null data.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        Bitmap picture = BitmapFactory.decodeFile(picturePath);
        // The bitmap is already in memory, so the file goes at once and no attempt leaves a
        // picture behind.
        new File(picturePath).delete();
        // A file that is missing or is not an image decodes to null and counts as no QR code.
        String text = picture == null ? null : decode(picture);
        if (text == null) {
            Toast.makeText(this, "No QR code found. Try again.", Toast.LENGTH_SHORT).show();
            takePicture();
            return;
        }
        Barcode barcode = new Barcode();
        barcode.rawValue = text;
        barcode.displayValue = text;
        // CommonStatusCodes.SUCCESS is 0, the same value as RESULT_CANCELED, so a caller tells
        // success apart by the "Barcode" extra.
        setResult(CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", barcode));
        finish();
    }

    /** The text of the QR code in the picture, or null. */
    static String decode(Bitmap picture) {
        // This takes one int per pixel: a 4000 x 3000 picture needs 12,000,000 ints, 48 MB.
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
