/*
 * Stand-in for the MFS100 fingerprint scanner's SDK (com.mantra.mfs100), which the registry does
 * not serve; the scanner is the device's part. It finds the scanner among the UsbManager's
 * devices, reports attach and detach to its MFS100Event, and reads the finger from the picture of
 * standin.device.FingerPicture. A licence key is never accepted here (-1322): only the public
 * mode, with an empty key, initialises.
 */
package com.mantra.mfs100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import standin.device.FingerPicture;

public class MFS100 {

    static final int VENDOR_ID = 11279;
    static final int PRODUCT_ID = 4101;
    static final int WIDTH = 316;
    static final int HEIGHT = 354;
    static final int NO_DEVICE = -1307;
    static final int NOT_INITIALIZED = -1311;
    static final int KEY_REJECTED = -1322;
    static final int TIMEOUT = -1140;

    private final MFS100Event event;
    private Context context;
    private boolean initialized;
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null || device.getVendorId() != VENDOR_ID) {
                return;
            }
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                event.OnDeviceAttached(device.getVendorId(), device.getProductId(), usbManager().hasPermission(device));
            } else {
                initialized = false;
                event.OnDeviceDetached();
            }
        }
    };

    public MFS100(MFS100Event event, int version) {
        this.event = event;
    }

    public void SetApplicationContext(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(usbReceiver, filter);
    }

    private UsbManager usbManager() {
        return (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    private UsbDevice scanner() {
        for (UsbDevice device : usbManager().getDeviceList().values()) {
            if (device.getVendorId() == VENDOR_ID && usbManager().hasPermission(device)) {
                return device;
            }
        }
        return null;
    }

    public int Init() {
        return Init("");
    }

    public int Init(String key) {
        if (scanner() == null) {
            return NO_DEVICE;
        }
        if (key != null && !key.isEmpty()) {
            return KEY_REJECTED;
        }
        initialized = true;
        return 0;
    }

    public int LoadFirmware() {
        // This only checks that the scanner is present; no firmware is loaded.
        return scanner() == null ? NO_DEVICE : 0;
    }

    public DeviceInfo GetDeviceInfo() {
        return new DeviceInfo(scanner() == null ? "" : "MFS100");
    }

    /** Captures the finger on the scanner into data (raw image, quality, ISO template). */
    public int AutoCapture(FingerData data, int timeout, boolean detectFinger, boolean extractTemplate) {
        // The SDK waits up to timeout ms for a finger and raises OnPreview as it goes. Here
        // timeout, detectFinger and extractTemplate are ignored, one picture is read, and no event
        // is raised.
        if (!initialized || scanner() == null) {
            return NOT_INITIALIZED;
        }
        byte[] grey = FingerPicture.read(WIDTH, HEIGHT);
        if (grey == null) {
            return TIMEOUT;
        }
        data.rawData = grey;
        data.quality = FingerPicture.quality(grey, grey.length);
        data.isoTemplate = FingerPicture.template(grey, WIDTH, HEIGHT);
        return 0;
    }

    /** Writes the ISO template of a raw image into template and answers its size. */
    public int ExtractISOTemplate(byte[] rawData, byte[] template) {
        if (rawData == null || rawData.length != WIDTH * HEIGHT) {
            return 0;
        }
        byte[] made = FingerPicture.template(rawData, WIDTH, HEIGHT);
        System.arraycopy(made, 0, template, 0, made.length);
        return made.length;
    }

    public String GetErrorMsg(int code) {
        switch (code) {
            case NO_DEVICE:
                return "MFS100 not found";
            case NOT_INITIALIZED:
                return "MFS100 not initialized";
            case KEY_REJECTED:
                return "Invalid licence key";
            case TIMEOUT:
                return "Capture timeout";
            default:
                return "Error " + code;
        }
    }

    public int Dispose() {
        initialized = false;
        if (context != null) {
            context.unregisterReceiver(usbReceiver);
            context = null;
        }
        return 0;
    }
}
