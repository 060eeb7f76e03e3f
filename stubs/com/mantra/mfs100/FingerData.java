/* Stand-in for the MFS100 SDK's captured finger: raw image, quality and ISO template. */
package com.mantra.mfs100;

public class FingerData {
    byte[] rawData = new byte[0];
    byte[] isoTemplate = new byte[0];
    int quality;

    public byte[] RawData() {
        return rawData;
    }

    public byte[] ISOTemplate() {
        return isoTemplate;
    }

    public int Quality() {
        return quality;
    }
}
