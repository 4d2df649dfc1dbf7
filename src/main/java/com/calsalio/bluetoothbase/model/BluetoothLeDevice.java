/*
 * One scan result holding the device, signal strength, raw advertisement bytes and discovery time,
 * all set once in the constructor. Address and name come from the BluetoothDevice on each call,
 * and BluetoothLeDeviceStore keys its entries by that address.
 */
package com.calsalio.bluetoothbase.model;

import android.bluetooth.BluetoothDevice;

/**
 * <p>描述：扫描到的BLE设备</p>
 * 设备、信号强度、广播包和发现时间
 */
public class BluetoothLeDevice {

    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;
    /**
     * Has no getter; only toString exposes it.
     */
    private final long timestamp;

    public BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.timestamp = timestamp;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public String getName() {
        return device.getName();
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    @Override
    public String toString() {
        return "BluetoothLeDevice{" +
                "address='" + getAddress() + '\'' +
                ", rssi=" + rssi +
                ", timestamp=" + timestamp +
                '}';
    }
}
