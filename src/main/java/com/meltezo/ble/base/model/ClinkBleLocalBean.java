/*
 * Holds one local product configuration as plain fields that are read through getters only, so
 * their values come from whatever fills the fields and cannot be changed through this class.
 * Implementing Serializable lets a configuration travel as one object through Java serialization.
 */
package com.meltezo.ble.base.model;

import java.io.Serializable;

/**
 * 本地蓝牙产品配置，一项对应 assets/ClinkBleLocalProduct.json 中的一个对象（字段名即json的键）。
 * <p>
 * productName selects the module class com.meltezo.ble.local.module.&lt;productName&gt;Module. The
 * UUID fields take a 4-character short UUID or a full 36-character one. deviceName may list
 * alternative names separated by commas. scanType 0 matches devices by name, 3 by address; macType
 * 0 connects by name and binds without MAC, 1 connects and binds by MAC.
 */
public class ClinkBleLocalBean implements Serializable {

    private int productId;
    private String productName;
    private String deviceName;
    private String services;
    private String readChars;
    private String writeChars;
    private String notifyChars;
    /**
     * When a key is absent, these ints keep their default 0, so a missing scanType means matching
     * by name and a missing macType means connecting by name without MAC.
     */
    private int scanType;
    private int macType;

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * Unlike getServices, this getter and the characteristic getters return null when their key is
     * absent.
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Never null: an absent value reads as "", which matches the first service found.
     */
    public String getServices() {
        return services == null ? "" : services;
    }

    public String getReadChars() {
        return readChars;
    }

    public String getWriteChars() {
        return writeChars;
    }

    public String getNotifyChars() {
        return notifyChars;
    }

    public int getScanType() {
        return scanType;
    }

    public int getMacType() {
        return macType;
    }
}
