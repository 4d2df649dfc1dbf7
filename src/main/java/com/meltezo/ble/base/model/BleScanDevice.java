/*
 * Holds one scan result: name and MAC, plus a signal strength and raw scan record that can be set
 * later; it is Serializable.
 */
package com.meltezo.ble.base.model;

import java.io.Serializable;

public class BleScanDevice implements Serializable {
    private String deviceName;
    private String deviceMac;

    public BleScanDevice(String deviceName, String deviceMac) {
        // The two-argument form sets rssi to 0 and the scan record to an empty array.
        this(deviceName, deviceMac, 0, new byte[0]);
    }

    public BleScanDevice(String deviceName, String deviceMac, int rssi, byte[] scanRecord) {
        this.deviceName = deviceName;
        this.deviceMac = deviceMac;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    /**
     * getName and getAddress return "" instead of null, while toString prints the raw fields and
     * can show null.
     */
    public String getName() {
        return deviceName != null ? deviceName : "";
    }

    public String getAddress() {
        return deviceMac != null ? deviceMac : "";
    }

    private int rssi;
    private byte[] scanRecord;

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }

    @Override
    public String toString() {
        return "BleScanDevice{" +
                "deviceName='" + deviceName + '\'' +
                ", deviceMac='" + deviceMac + '\'' +
                '}';
    }
}
