/*
 * Plain holder for a device's identifiers. Only the MAC address has a setter, so the other values
 * are set only when the object is filled. Any field the source lacked stays null or 0.
 */
package com.calsalio.xml.protocol.model;

import java.io.Serializable;

/**
 * The device fields the protocol library needs, filled from the app's device bean by a Gson round
 * trip (same field names).
 */
public class DeviceProBean implements Serializable {

    private String deviceId;

    private String macAddress;

    private int productId;

    private int deviceTypeId;

    private int deviceSubtypeId;

    public String getDeviceId() {
        return deviceId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getProductId() {
        return productId;
    }

    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public int getDeviceSubtypeId() {
        return deviceSubtypeId;
    }
}
