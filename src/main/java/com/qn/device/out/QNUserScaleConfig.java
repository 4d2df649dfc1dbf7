/*
 * Exposes the options for one user-management scale connection through getters, and the class
 * itself has no setters. Unlike QNWspConfig, the firmware URL and encryption key start as empty
 * strings rather than null.
 */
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
    /**
     * Null by default, which getUserlist reports as leaving the slots alone.
     */
    private List<QNUser> userlist;
    /**
     * Created once and final, and the getter hands out this same list, so slot numbers added
     * through getDeleteUsers stay in the configuration.
     */
    private final List<Integer> deleteUsers = new ArrayList<>();
    private QNWiFiConfig wifiConfig;
    private String otaUrl = "";
    private String encryption = "";
    private boolean closeMeasureFat;
    /**
     * False by default, so the VA options hold only for the current connection unless this is set.
     */
    private boolean longTimeValid;
    /**
     * A QNAreaType code; 0 is no particular area.
     */
    private int qnAreaType;

    public boolean isVisitor() {
        return visitor;
    }

    public boolean isChange() {
        return change;
    }

    public boolean isRegist() {
        return regist;
    }

    public QNBleOTAConfig getOtaConfig() {
        return otaConfig;
    }

    public QNUser getCurUser() {
        return curUser;
    }

    public boolean isDelayScreenOff() {
        return delayScreenOff;
    }

    public boolean isReadSN() {
        return readSN;
    }

    /**
     * The users registered on the scale as far as the app knows, or null to leave the slots
     * alone.
     */
    public List<QNUser> getUserlist() {
        return userlist;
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

    public String getOtaUrl() {
        return otaUrl;
    }

    public String getEncryption() {
        return encryption;
    }

    public boolean isCloseMeasureFat() {
        return closeMeasureFat;
    }

    /**
     * Keep the VA options on the scale beyond this connection.
     */
    public boolean isLongTimeValid() {
        return longTimeValid;
    }

    public int getQnAreaType() {
        return qnAreaType;
    }
}
