package lanmerel.com.lanmerel_otp.service;

import android.app.PendingIntent;
import android.hardware.usb.UsbDevice;

import ValdaTor.FDxSDKPro.JSGFPLib;
import ValdaTor.FDxSDKPro.SGDeviceInfoParam;

/** The U20 reader's set-up for the scan screens, over the reader's SDK. */
public class BiometricService {

    /**
     * Opens the reader and answers its device info (image size). The caller's current size and
     * template buffer are not changed here.
     */
    public static SGDeviceInfoParam deviceInit(JSGFPLib sgfplib, int imageWidth, int imageHeight, byte[] template) {
        // The reader is opened before its info is asked for. The returned object holds what
        // GetDeviceInfo filled in.
        sgfplib.OpenDevice(6L);
        SGDeviceInfoParam deviceInfo = new SGDeviceInfoParam();
        sgfplib.GetDeviceInfo(deviceInfo);
        return deviceInfo;
    }

    /** Asks the user for USB permission for the reader, answered to permissionIntent. */
    public static void getPermission(JSGFPLib sgfplib, PendingIntent permissionIntent) {
        UsbDevice device = sgfplib.GetUsbDevice();
        // With no reader attached nothing is asked, and permissionIntent is never fired.
        if (device != null) {
            sgfplib.GetUsbManager().requestPermission(device, permissionIntent);
        }
    }

    public static boolean hasPermission(JSGFPLib sgfplib) {
        UsbDevice device = sgfplib.GetUsbDevice();
        // False when no reader is attached.
        return device != null && sgfplib.GetUsbManager().hasPermission(device);
    }
}
