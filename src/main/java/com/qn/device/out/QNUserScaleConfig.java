package com.qn.device.out;

import java.util.ArrayList;
import java.util.List;

/**
 * What QNBleApi.connectUserScaleDevice does on a user-management scale (WSP or VA): the user to
 * measure, register or update, the users the app knows (other slots are cleared), WiFi setup,
 * firmware upgrade and the VA scale's options. The firmware URL and encryption key default to
 * empty.
 */
public class QNUserScaleConfig {
    private boolean visitor;
    private boolean change;
    private boolean regist;
    private QNBleOTAConfig otaConfig;
    private QNUser curUser;
    private boolean delayScreenOff;
    private boolean readSN;
    private List<QNUser> userlist;
    private final List<Integer> deleteUsers = new ArrayList<>();
    private QNWiFiConfig wifiConfig;
    private String otaUrl = "";
    private String encryption = "";
    private boolean closeMeasureFat;
    private boolean longTimeValid;
    /**
     * A QNAreaType code; 0 is no particular area.
     */
    private int qnAreaType;

    public boolean isVisitor() {
        return visitor;
    }

    public void setVisitor(boolean visitor) {
        this.visitor = visitor;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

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

    public boolean isDelayScreenOff() {
        return delayScreenOff;
    }

    public void setDelayScreenOff(boolean delayScreenOff) {
        this.delayScreenOff = delayScreenOff;
    }

    public boolean isReadSN() {
        return readSN;
    }

    public void setReadSN(boolean readSN) {
        this.readSN = readSN;
    }

    /**
     * The users registered on the scale as far as the app knows, or null to leave the slots
     * alone.
     */
    public List<QNUser> getUserlist() {
        return userlist;
    }

    public void setUserlist(List<QNUser> userlist) {
        this.userlist = userlist;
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

    public String getOtaUrl() {
        return otaUrl;
    }

    public void setOtaUrl(String otaUrl) {
        this.otaUrl = otaUrl;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public boolean isCloseMeasureFat() {
        return closeMeasureFat;
    }

    public void setCloseMeasureFat(boolean closeMeasureFat) {
        this.closeMeasureFat = closeMeasureFat;
    }

    /**
     * Keep the VA options on the scale beyond this connection.
     */
    public boolean isLongTimeValid() {
        return longTimeValid;
    }

    public void setLongTimeValid(boolean longTimeValid) {
        this.longTimeValid = longTimeValid;
    }

    public int getQnAreaType() {
        return qnAreaType;
    }

    public void setQnAreaType(int qnAreaType) {
        this.qnAreaType = qnAreaType;
    }
}
