/*
 * Stand-in for the U20 fingerprint reader's SDK (ValdaTor.FDxSDKPro), which the registry does not
 * serve; the reader is the device's part. It finds the reader among the UsbManager's devices (its
 * USB vendor id), and reads the finger from a picture that the run names with the system property
 * "fingerprint.image". The image quality and the template are computed from that picture: a flat
 * or faint picture gives a low quality. Codes: 0 no error, 54 timeout (no finger), 55 no device.
 */
package ValdaTor.FDxSDKPro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class JSGFPLib {

    public static final int VENDOR_ID = 0x1162;
    static final long ERROR_NONE = 0L;
    static final long ERROR_TIME_OUT = 54L;
    static final long ERROR_DEVICE_NOT_FOUND = 55L;
    static final int WIDTH = 260;
    static final int HEIGHT = 300;
    static final int GRID = 16;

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
        String path = System.getProperty("fingerprint.image");
        Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
        if (picture == null || buffer.length < WIDTH * HEIGHT) {
            return ERROR_TIME_OUT;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(picture, WIDTH, HEIGHT, true);
        int[] pixels = new int[WIDTH * HEIGHT];
        scaled.getPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            buffer[i] = (byte) ((((p >> 16) & 0xff) * 30 + ((p >> 8) & 0xff) * 59 + (p & 0xff) * 11) / 100);
        }
        return ERROR_NONE;
    }

    /** Quality 0..100 from the ridge contrast: the grey values' standard deviation. */
    public long GetImageQuality(long width, long height, byte[] image, int[] quality) {
        int n = (int) (width * height);
        if (n == 0 || image.length < n) {
            return ERROR_TIME_OUT;
        }
        double sum = 0;
        double squares = 0;
        for (int i = 0; i < n; i++) {
            int v = image[i] & 0xff;
            sum += v;
            squares += v * v;
        }
        double mean = sum / n;
        double deviation = Math.sqrt(Math.max(0, squares / n - mean * mean));
        quality[0] = (int) Math.min(100, Math.round(deviation * 100 / 80));
        return ERROR_NONE;
    }

    /**
     * A template in the ISO 19794-2 record's outline: "FMR" header, the image size, the finger's
     * quality, then the mean grey of each cell of a 16 x 16 grid over the image.
     */
    public long CreateTemplate(SGFingerInfo info, byte[] image, byte[] template) {
        int[] quality = new int[1];
        GetImageQuality(WIDTH, HEIGHT, image, quality);
        int size = templateSize();
        if (template == null || template.length < size) {
            return ERROR_TIME_OUT;
        }
        byte[] header = {'F', 'M', 'R', 0, (byte) (WIDTH >> 8), (byte) WIDTH, (byte) (HEIGHT >> 8), (byte) HEIGHT,
                (byte) quality[0], (byte) GRID};
        System.arraycopy(header, 0, template, 0, header.length);
        for (int gy = 0; gy < GRID; gy++) {
            for (int gx = 0; gx < GRID; gx++) {
                int total = 0;
                int count = 0;
                for (int y = gy * HEIGHT / GRID; y < (gy + 1) * HEIGHT / GRID; y++) {
                    for (int x = gx * WIDTH / GRID; x < (gx + 1) * WIDTH / GRID; x++) {
                        total += image[y * WIDTH + x] & 0xff;
                        count++;
                    }
                }
                template[header.length + gy * GRID + gx] = (byte) (total / count);
            }
        }
        return ERROR_NONE;
    }

    public long GetTemplateSize(byte[] template, int[] size) {
        size[0] = template.length >= 3 && template[0] == 'F' && template[1] == 'M' && template[2] == 'R' ? templateSize() : 0;
        return ERROR_NONE;
    }

    private static int templateSize() {
        return 10 + GRID * GRID;
    }

    public long CloseDevice() {
        open = false;
        return ERROR_NONE;
    }

    public long Close() {
        return CloseDevice();
    }
}
