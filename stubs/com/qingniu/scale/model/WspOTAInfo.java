// Stands in for the scale SDK's internals (com.qingniu.scale.model; no registry serves them): a
// firmware image and its version, sent to a WSP scale after it connects.
package com.qingniu.scale.model;

import java.io.Serializable;

public class WspOTAInfo implements Serializable {
    private byte[] otaData;
    private int otaVer;

    public byte[] getOTAData() {
        return otaData;
    }

    public void setOTAData(byte[] otaData) {
        this.otaData = otaData;
    }

    public int getOTAVer() {
        return otaVer;
    }

    public void setOTAVer(int otaVer) {
        this.otaVer = otaVer;
    }
}
