// Stands in for the scale SDK's internals (com.qingniu.qnble.scanner; no registry serves them): one
// advertisement seen by a scan.
package com.qingniu.qnble.scanner;

import android.bluetooth.BluetoothDevice;

public class ScanResult {
    private final BluetoothDevice device;
    private final ScanRecord scanRecord;
    private final int rssi;

    public ScanResult(BluetoothDevice device, ScanRecord scanRecord, int rssi) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public ScanRecord getScanRecord() {
        return scanRecord;
    }

    public int getRssi() {
        return rssi;
    }

    public String getMac() {
        return device == null ? null : device.getAddress();
    }

    /**
     * The local name carried in the advertisement itself, which can differ from the name the
     * phone has cached for the device.
     */
    public String getTruthLocalName() {
        return scanRecord == null ? null : scanRecord.getDeviceName();
    }
}
