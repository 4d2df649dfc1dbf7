/*
 * Carries a firmware image as bytes together with its version number, read through getOTAData and
 * getOTAVer.
 */
package com.qn.device.out;

/**
 * A firmware image for a WSP scale and its version.
 */
public class QNBleOTAConfig {
    private byte[] otaData;
    private int otaVer;

    public byte[] getOTAData() {
        return otaData;
    }

    public int getOTAVer() {
        return otaVer;
    }
}
