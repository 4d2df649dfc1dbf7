// Stands in for the scale SDK's internals (com.qingniu.scale.model; no registry serves them): what
// a scale link is told about the scale it connects to. The links wait on the licence check (see
// ScaleBleService), so nothing reads it back here.
package com.qingniu.scale.model;

public class BleScale {
    private String mac;
    private String modelId;
    private int algorithm;
    private int scaleCategory;
    private WSPWiFIInfo wspWiFIInfo;
    private WspOTAInfo wspOTAInfo;
    private boolean resistanceDisrupt;
    private boolean supportWSPReadDeviceInfo;
    private boolean supportWSPEight;
    private boolean supportVisitorResistanceAdjust;
    private boolean supportBow;
    private boolean qardioScale;
    private String longitude;
    private String latitude;
    private boolean readSN;
    private boolean delayScreenOff;
    private boolean supportWSPReadSN;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public void setScaleCategory(int scaleCategory) {
        this.scaleCategory = scaleCategory;
    }

    public void setWspWiFIInfo(WSPWiFIInfo wspWiFIInfo) {
        this.wspWiFIInfo = wspWiFIInfo;
    }

    public void setWspOTAInfo(WspOTAInfo wspOTAInfo) {
        this.wspOTAInfo = wspOTAInfo;
    }

    public void setResistanceDisrupt(boolean resistanceDisrupt) {
        this.resistanceDisrupt = resistanceDisrupt;
    }

    public void setSupportWSPReadDeviceInfo(boolean supportWSPReadDeviceInfo) {
        this.supportWSPReadDeviceInfo = supportWSPReadDeviceInfo;
    }

    public void setSupportWSPEight(boolean supportWSPEight) {
        this.supportWSPEight = supportWSPEight;
    }

    public void setSupportVisitorResistanceAdjust(boolean supportVisitorResistanceAdjust) {
        this.supportVisitorResistanceAdjust = supportVisitorResistanceAdjust;
    }

    public void setSupportBow(boolean supportBow) {
        this.supportBow = supportBow;
    }

    public void setQardioScale(boolean qardioScale) {
        this.qardioScale = qardioScale;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setReadSN(boolean readSN) {
        this.readSN = readSN;
    }

    public void setDelayScreenOff(boolean delayScreenOff) {
        this.delayScreenOff = delayScreenOff;
    }

    public void setSupportWSPReadSN(boolean supportWSPReadSN) {
        this.supportWSPReadSN = supportWSPReadSN;
    }
}
