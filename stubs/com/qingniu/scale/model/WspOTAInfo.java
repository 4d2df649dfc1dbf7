// Stands in for the scale SDK's internals (com.qingniu.scale.model; no registry serves them): a
// firmware image and its version, for a WSP scale.
package com.qingniu.scale.model;

public class WspOTAInfo {
    private byte[] otaData;
    private int otaVer;

    public void setOTAData(byte[] otaData) {
        this.otaData = otaData;
    }

    public void setOTAVer(int otaVer) {
        this.otaVer = otaVer;
    }
}
