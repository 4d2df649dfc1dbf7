// Stands in for the scale SDK's internals (com.qingniu.scale.model; no registry serves them): what a
// scale link needs to know about the scale it connects to.
package com.qingniu.scale.model;

import java.io.Serializable;

public class BleScale implements Serializable {
    private String mac;
    private String modelId;
    private int algorithm;
    /**
     * 100 BLE, 101 kitchen, 120/121 broadcast, 124 one-to-one broadcast, 126 height, 127 eight
     * electrodes, 128/129 VA, 130 WiFi, 131 WSP, 132 new WSP.
     */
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

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public int getScaleCategory() {
        return scaleCategory;
    }

    public void setScaleCategory(int scaleCategory) {
        this.scaleCategory = scaleCategory;
    }

    public WSPWiFIInfo getWspWiFIInfo() {
        return wspWiFIInfo;
    }

    public void setWspWiFIInfo(WSPWiFIInfo wspWiFIInfo) {
        this.wspWiFIInfo = wspWiFIInfo;
    }

    public WspOTAInfo getWspOTAInfo() {
        return wspOTAInfo;
    }

    public void setWspOTAInfo(WspOTAInfo wspOTAInfo) {
        this.wspOTAInfo = wspOTAInfo;
    }

    /**
     * The scale may be told to skip impedance (resistance) measurement for visitors.
     */
    public boolean isResistanceDisrupt() {
        return resistanceDisrupt;
    }

    public void setResistanceDisrupt(boolean resistanceDisrupt) {
        this.resistanceDisrupt = resistanceDisrupt;
    }

    public boolean isSupportWSPReadDeviceInfo() {
        return supportWSPReadDeviceInfo;
    }

    public void setSupportWSPReadDeviceInfo(boolean supportWSPReadDeviceInfo) {
        this.supportWSPReadDeviceInfo = supportWSPReadDeviceInfo;
    }

    public boolean isSupportWSPEight() {
        return supportWSPEight;
    }

    public void setSupportWSPEight(boolean supportWSPEight) {
        this.supportWSPEight = supportWSPEight;
    }

    public boolean isSupportVisitorResistanceAdjust() {
        return supportVisitorResistanceAdjust;
    }

    public void setSupportVisitorResistanceAdjust(boolean supportVisitorResistanceAdjust) {
        this.supportVisitorResistanceAdjust = supportVisitorResistanceAdjust;
    }

    public boolean isSupportBow() {
        return supportBow;
    }

    public void setSupportBow(boolean supportBow) {
        this.supportBow = supportBow;
    }

    public boolean isQardioScale() {
        return qardioScale;
    }

    public void setQardioScale(boolean qardioScale) {
        this.qardioScale = qardioScale;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public boolean isReadSN() {
        return readSN;
    }

    public void setReadSN(boolean readSN) {
        this.readSN = readSN;
    }

    public boolean isDelayScreenOff() {
        return delayScreenOff;
    }

    public void setDelayScreenOff(boolean delayScreenOff) {
        this.delayScreenOff = delayScreenOff;
    }

    public boolean isSupportWSPReadSN() {
        return supportWSPReadSN;
    }

    public void setSupportWSPReadSN(boolean supportWSPReadSN) {
        this.supportWSPReadSN = supportWSPReadSN;
    }
}
