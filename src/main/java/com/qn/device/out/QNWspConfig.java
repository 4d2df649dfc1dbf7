/*
 * Exposes the options for one WSP scale connection through getters; only longitude and latitude
 * have setters. deleteUsers is a final list created with the object and returned as is, so callers
 * fill it through getDeleteUsers. The URLs and key start as null, unlike QNUserScaleConfig's empty
 * defaults.
 */
package com.qn.device.out;

import java.util.ArrayList;
import java.util.List;

/**
 * What QNBleApi.connectWspDevice does on a WSP scale: the user to measure, register or update,
 * slots to delete, WiFi setup, firmware upgrade and display options.
 */
public class QNWspConfig {
    /**
     * visitor, change and regist are separate flags, and nothing in this class stops more than one
     * of them from being true.
     */
    private boolean visitor;
    private boolean change;
    private boolean regist;
    private QNBleOTAConfig otaConfig;
    private QNUser curUser;
    private boolean hideWeight;
    private boolean closeHeartRate;
    /**
     * Kept as strings, so the coordinates are passed on exactly as written, with no parsing or
     * range check here.
     */
    private String longitude;
    private String latitude;
    private boolean readSN;
    private boolean delayScreenOff;
    /**
     * Never replaced, so every call to getDeleteUsers returns the same list.
     */
    private final List<Integer> deleteUsers = new ArrayList<>();
    private QNWiFiConfig wifiConfig;
    private String dataUrl;
    private String otaUrl;
    private String encryption;

    /**
     * Measure the user as a visitor, without a slot on the scale.
     */
    public boolean isVisitor() {
        return visitor;
    }

    /**
     * Update the stored data of the user's slot.
     */
    public boolean isChange() {
        return change;
    }

    /**
     * Register the user in a new slot.
     */
    public boolean isRegist() {
        return regist;
    }

    public QNBleOTAConfig getOtaConfig() {
        return otaConfig;
    }

    public QNUser getCurUser() {
        return curUser;
    }

    public boolean isHideWeight() {
        return hideWeight;
    }

    public boolean isCloseHeartRate() {
        return closeHeartRate;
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

    public boolean isDelayScreenOff() {
        return delayScreenOff;
    }

    /**
     * Slots to delete; never null.
     */
    public List<Integer> getDeleteUsers() {
        return deleteUsers;
    }

    public QNWiFiConfig getWifiConfig() {
        return wifiConfig;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public String getOtaUrl() {
        return otaUrl;
    }

    /**
     * The 16-character key the scale encrypts its uploads with.
     */
    public String getEncryption() {
        return encryption;
    }
}
