/*
 * Mutable holder passed to IOtaManager.prepare, carrying the Bluetooth device, the image path and
 * a write speed. getMac reads the address from the device. check tells whether both required
 * values are present.
 */
package com.calsalio.hetbleotasdk.model;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

/**
 * Target device and firmware file of one upgrade. Setters return this for chaining.
 */
public class OtaConfig {

    private BluetoothDevice otaDevice;
    private String filePath;
    /**
     * NORMAL unless changed, so data frames wait for write responses by default.
     */
    private SpeedType speedType = SpeedType.NORMAL;

    public BluetoothDevice getOtaDevice() {
        return otaDevice;
    }

    public OtaConfig setOtaDevice(BluetoothDevice otaDevice) {
        this.otaDevice = otaDevice;
        return this;
    }

    public String getFilePath() {
        return filePath;
    }

    public OtaConfig setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    /**
     * @return the address of the target device, or null when no device is set
     */
    public String getMac() {
        return otaDevice == null ? null : otaDevice.getAddress();
    }

    public SpeedType getSpeedType() {
        return speedType;
    }

    /**
     * @return whether both the device and the firmware file are set
     */
    public boolean check() {
        // An empty path string fails just as null does.
        return otaDevice != null && !TextUtils.isEmpty(filePath);
    }
}
