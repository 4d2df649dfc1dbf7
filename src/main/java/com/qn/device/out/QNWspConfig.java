package com.qn.device.out;

import java.util.ArrayList;
import java.util.List;

/**
 * What QNBleApi.connectWspDevice does on a WSP scale: the user to measure, register or update,
 * slots to delete, WiFi setup, firmware upgrade and display options.
 */
public class QNWspConfig {
    private boolean visitor;
    private boolean change;
    private boolean regist;
    private QNBleOTAConfig otaConfig;
    private QNUser curUser;
    private boolean hideWeight;
    private boolean closeHeartRate;
    private String longitude;
    private String latitude;
    private boolean readSN;
    private boolean delayScreenOff;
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

    public void setVisitor(boolean visitor) {
        this.visitor = visitor;
    }

    /**
     * Update the stored data of the user's slot.
     */
    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    /**
     * Register the user in a new slot.
     */
    public boolean isRegist() {
        return regist;
    }

    public void setRegist(boolean regist) {
        this.regist = regist;
    }

    public QNBleOTAConfig getOtaConfig() {
        return otaConfig;
    }

    public void setOtaConfig(QNBleOTAConfig otaConfig) {
        this.otaConfig = otaConfig;
    }

    public QNUser getCurUser() {
        return curUser;
    }

    public void setCurUser(QNUser curUser) {
        this.curUser = curUser;
    }

    public boolean isHideWeight() {
        return hideWeight;
    }

    public void setHideWeight(boolean hideWeight) {
        this.hideWeight = hideWeight;
    }

    public boolean isCloseHeartRate() {
        return closeHeartRate;
    }

    public void setCloseHeartRate(boolean closeHeartRate) {
        this.closeHeartRate = closeHeartRate;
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

    /**
     * Slots to delete; never null.
     */
    public List<Integer> getDeleteUsers() {
        return deleteUsers;
    }

    public QNWiFiConfig getWifiConfig() {
        return wifiConfig;
    }

    public void setWifiConfig(QNWiFiConfig wifiConfig) {
        this.wifiConfig = wifiConfig;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public String getOtaUrl() {
        return otaUrl;
    }

    public void setOtaUrl(String otaUrl) {
        this.otaUrl = otaUrl;
    }

    /**
     * The 16-character key the scale encrypts its uploads with.
     */
    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }
}
