package com.wellebex;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ValdaTor.FDxSDKPro.JSGFPLib;
import ValdaTor.FDxSDKPro.SGDeviceInfoParam;
import ValdaTor.FDxSDKPro.SGFingerInfo;

/**
 * Captures a thumb with the U20 reader, as the SDK's FingerPrintActivity does, and returns the
 * picture as BASE64STR (a PNG data URI), the ISO template as BINARYSIGN (Base64) and the saved
 * picture's path as REALPATH.
 */
public class GetFingerPrintActivity extends AppCompatActivity {

    /**
     * This one string names the permission broadcast: both the PendingIntent and the receiver's
     * filter depend on it matching.
     */
    private static final String ACTION_USB_PERMISSION = "com.wellebex.USB_PERMISSION";
    private JSGFPLib sgfplib;
    private TextView txtResult;
    private ImageView imgFingerPrint;

    /**
     * Runs when the user answers the USB permission dialog; only a grant goes on to capture.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                capture();
            } else {
                txtResult.setText("Permission denied for the fingerprint reader");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_finger_print);
        txtResult = (TextView) findViewById(R.id.textViewResult);
        imgFingerPrint = (ImageView) findViewById(R.id.imgFingerPrint);
        sgfplib = new JSGFPLib((UsbManager) getSystemService(Context.USB_SERVICE));
        // Registered before any permission request can be sent, so the answer cannot be missed;
        // onDestroy unregisters it.
        registerReceiver(usbReceiver, new IntentFilter(ACTION_USB_PERMISSION));
        findViewById(R.id.btnCapture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any nonzero result from Init is taken to mean that no reader is present.
                if (sgfplib.Init(6L) != 0L) {
                    txtResult.setText("Device Not Found!");
                } else if (!sgfplib.GetUsbManager().hasPermission(sgfplib.GetUsbDevice())) {
                    sgfplib.GetUsbManager().requestPermission(sgfplib.GetUsbDevice(), PendingIntent.getBroadcast(
                            GetFingerPrintActivity.this, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE));
                } else {
                    capture();
                }
            }
        });
    }

    private void capture() {
        sgfplib.OpenDevice(6L);
        SGDeviceInfoParam deviceInfo = new SGDeviceInfoParam();
        sgfplib.GetDeviceInfo(deviceInfo);
        int width = deviceInfo.imageWidth;
        int height = deviceInfo.imageHeight;
        // One grey byte per pixel, sized from the reported device info.
        byte[] image = new byte[width * height];
        sgfplib.SetLedOn(true);
        long result = sgfplib.GetImageEx(image, 15000, 50);
        // The LED is switched off whether or not the capture succeeded.
        sgfplib.SetLedOn(false);
        int[] quality = new int[1];
        if (result != 0L || sgfplib.GetImageQuality(width, height, image, quality) != 0L) {
            txtResult.setText("Failed to Capture FingerPrint, Please  Retry");
            return;
        }
        // The quality must exceed 75; exactly 75 is rejected.
        if (quality[0] <= 75) {
            txtResult.setText("Image Quality is Bad ");
            return;
        }
        byte[] template = new byte[1200];
        sgfplib.SetTemplateFormat((short) 768);
        sgfplib.CreateTemplate(new SGFingerInfo(), image, template);
        int[] size = new int[1];
        // size receives the template's used length; only that many bytes of the 1200-byte buffer
        // are encoded.
        sgfplib.GetTemplateSize(template, size);

        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int grey = image[i] & 0xff;
            // The grey value is copied into red, green and blue with full alpha; for example, grey
            // 0x80 becomes 0xff808080.
            pixels[i] = 0xff000000 | grey << 16 | grey << 8 | grey;
        }
        Bitmap picture = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        imgFingerPrint.setImageBitmap(picture);
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
            // The timestamp in the name keeps earlier captures from being overwritten.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "thumb_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(png.toByteArray());
            }
            Intent data = new Intent();
            data.putExtra("BASE64STR", "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
            // NO_WRAP keeps the template on one line, whereas DEFAULT breaks the picture's Base64
            // into lines.
            data.putExtra("BINARYSIGN", Base64.encodeToString(template, 0, size[0], Base64.NO_WRAP));
            data.putExtra("REALPATH", file.getAbsolutePath());
            setResult(RESULT_OK, data);
            finish();
        } catch (IOException e) {
            // On a save failure no result is set and the screen stays open for another try.
            txtResult.setText("Could not save the fingerprint: " + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(usbReceiver);
        sgfplib.CloseDevice();
        super.onDestroy();
    }
}
