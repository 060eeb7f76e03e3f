/*
 * Stand-in for the U20 fingerprint reader's SDK (ValdaTor.FDxSDKPro), which the registry does not
 * serve. It hands on to the project's own driver (ValdaTor.Driver): the driver's ISensor picks the
 * reader among the UsbManager's devices and opens its USB connection (SGUsbInterface), and its U20
 * capture sequence (SmartCapture3Fdu05 with FakeDetect) takes the image from the sensor, whose
 * hardware is standin.device.U20Sensor. Quality and template are computed from the image
 * (standin.device.FingerPicture): a flat or faint finger gives a low quality. Codes: 0 no error,
 * 54 timeout (no finger), 55 no device.
 */
package ValdaTor.FDxSDKPro;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import ValdaTor.Driver.DeviceInfoParam;
import ValdaTor.Driver.FakeDetect;
import ValdaTor.Driver.SmartCapture3Fdu05;
import standin.device.FingerPicture;
import standin.device.U20Sensor;

public class JSGFPLib {

    static final long ERROR_NONE = 0L;
    static final long ERROR_TIME_OUT = 54L;
    static final long ERROR_DEVICE_NOT_FOUND = 55L;
    static final int U20 = 6;
    static final int LIVE_FINGER_CHECK = 1;
    static final int INITIAL_BRIGHTNESS = 50;

    private final UsbManager usbManager;
    private final U20Sensor sensor = new U20Sensor();

    public JSGFPLib(UsbManager usbManager) {
        this.usbManager = usbManager;
        sensor.getSGUsbInterface().setUsbManager(usbManager);
    }

    public UsbManager GetUsbManager() {
        return usbManager;
    }

    /** The attached reader, or null. */
    public UsbDevice GetUsbDevice() {
        return sensor.selectDevice(U20) == 0 ? sensor.getSGUsbInterface().getDevice() : null;
    }

    public long Init(long deviceName) {
        return sensor.selectDevice(deviceName);
    }

    /** The driver checks the app's permission when it opens the reader's USB connection. */
    public long OpenDevice(long port) {
        return GetUsbDevice() == null ? ERROR_DEVICE_NOT_FOUND : sensor.openDevice(port);
    }

    public long GetDeviceInfo(SGDeviceInfoParam info) {
        DeviceInfoParam param = new DeviceInfoParam();
        long error = sensor.getDeviceInfo(param);
        info.imageWidth = param.imageWidth;
        info.imageHeight = param.imageHeight;
        info.imageDPI = 500;
        return error;
    }

    public long SetLedOn(boolean on) {
        return sensor.setLedOn(on);
    }

    public long SetTemplateFormat(short format) {
        return ERROR_NONE;
    }

    /** Captures an image into buffer through the driver's U20 capture sequence. */
    public long GetImageEx(byte[] buffer, long timeout, long quality) {
        SmartCapture3Fdu05 capture = new SmartCapture3Fdu05(new FakeDetect(sensor, U20, INITIAL_BRIGHTNESS));
        capture.Start(LIVE_FINGER_CHECK, false);
        long result = capture.GetImage(buffer, LIVE_FINGER_CHECK, (int) quality, timeout, false, false, false);
        capture.End();
        return result == 57 ? ERROR_TIME_OUT : result;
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
        DeviceInfoParam size = new DeviceInfoParam();
        sensor.getDeviceInfo(size);
        byte[] made = FingerPicture.template(image, size.imageWidth, size.imageHeight);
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
        return sensor.closeDevice();
    }

    public long Close() {
        return CloseDevice();
    }
}
