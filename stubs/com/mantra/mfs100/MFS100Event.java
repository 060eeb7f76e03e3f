/* Stand-in for the MFS100 fingerprint scanner SDK (not served): the scanner's events. */
package com.mantra.mfs100;

public interface MFS100Event {
    void OnPreview(FingerData fingerData);

    void OnCaptureCompleted(boolean status, int errorCode, String errorMsg, FingerData fingerData);

    void OnDeviceAttached(int vendorId, int productId, boolean hasPermission);

    void OnDeviceDetached();

    void OnHostCheckFailed(String error);
}
