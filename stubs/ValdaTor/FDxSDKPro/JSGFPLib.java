/*
 * Stand-in for the U20 fingerprint reader's SDK (ValdaTor.FDxSDKPro), which the registry does not
 * serve; the reader is the device's part. It finds the reader among the UsbManager's devices (its
 * USB vendor id), and reads the finger from a picture (standin.device.FingerPicture): a flat or
 * faint picture gives a low quality. Codes: 0 no error, 54 timeout (no finger), 55 no device.
 */
package ValdaTor.FDxSDKPro;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import standin.device.FingerPicture;

public class JSGFPLib {

    public static final int VENDOR_ID = 0x1162;
    static final long ERROR_NONE = 0L;
    static final long ERROR_TIME_OUT = 54L;
    static final long ERROR_DEVICE_NOT_FOUND = 55L;
    static final int WIDTH = 260;
    static final int HEIGHT = 300;

    private final UsbManager usbManager;
    private UsbDevice device;
    private boolean open;

    public JSGFPLib(UsbManager usbManager) {
        this.usbManager = usbManager;
    }

    public UsbManager GetUsbManager() {
        return usbManager;
    }

    /** The attached reader, or null. */
    public UsbDevice GetUsbDevice() {
        device = null;
        for (UsbDevice candidate : usbManager.getDeviceList().values()) {
            if (candidate.getVendorId() == VENDOR_ID) {
                device = candidate;
            }
        }
        return device;
    }

    public long Init(long deviceName) {
        return GetUsbDevice() == null ? ERROR_DEVICE_NOT_FOUND : ERROR_NONE;
    }

    public long OpenDevice(long port) {
        if (GetUsbDevice() == null || !usbManager.hasPermission(device)) {
            return ERROR_DEVICE_NOT_FOUND;
        }
        open = true;
        return ERROR_NONE;
    }

    public long GetDeviceInfo(SGDeviceInfoParam info) {
        info.imageWidth = WIDTH;
        info.imageHeight = HEIGHT;
        info.imageDPI = 500;
        return open ? ERROR_NONE : ERROR_DEVICE_NOT_FOUND;
    }

    public long SetLedOn(boolean on) {
        return open ? ERROR_NONE : ERROR_DEVICE_NOT_FOUND;
    }

    public long SetTemplateFormat(short format) {
        return ERROR_NONE;
    }

    /** Fills buffer (width x height grey bytes) with the finger picture. */
    public long GetImageEx(byte[] buffer, long timeout, long quality) {
        if (!open || GetUsbDevice() == null) {
            return ERROR_DEVICE_NOT_FOUND;
        }
        byte[] grey = FingerPicture.read(WIDTH, HEIGHT);
        if (grey == null || buffer.length < grey.length) {
            return ERROR_TIME_OUT;
        }
        System.arraycopy(grey, 0, buffer, 0, grey.length);
        return ERROR_NONE;
    }

    /** Quality 0..100 from the ridge contrast. */
    public long GetImageQuality(long width, long height, byte[] image, int[] quality) {
        int n = (int) (width * height);
        if (n == 0 || image.length < n) {
            return ERROR_TIME_OUT;
        }
        quality[0] = FingerPicture.quality(image, n);
        return ERROR_NONE;
    }

    public long CreateTemplate(SGFingerInfo info, byte[] image, byte[] template) {
        byte[] made = FingerPicture.template(image, WIDTH, HEIGHT);
        if (template == null || template.length < made.length) {
            return ERROR_TIME_OUT;
        }
        System.arraycopy(made, 0, template, 0, made.length);
        return ERROR_NONE;
    }

    public long GetTemplateSize(byte[] template, int[] size) {
        size[0] = template.length >= 3 && template[0] == 'F' && template[1] == 'M' && template[2] == 'R'
                ? 10 + FingerPicture.GRID * FingerPicture.GRID : 0;
        return ERROR_NONE;
    }

    public long CloseDevice() {
        open = false;
        return ERROR_NONE;
    }

    public long Close() {
        return CloseDevice();
    }
}
