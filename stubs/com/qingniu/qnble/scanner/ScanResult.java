// Stands in for the scale SDK's internals (com.qingniu.qnble.scanner; no registry serves them): one
// advertisement seen by a scan, carried in the SDK's local broadcasts.
package com.qingniu.qnble.scanner;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class ScanResult implements Parcelable {
    private final BluetoothDevice device;
    private final ScanRecord scanRecord;
    private final int rssi;

    public ScanResult(BluetoothDevice device, ScanRecord scanRecord, int rssi) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
    }

    protected ScanResult(Parcel in) {
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        byte[] bytes = in.createByteArray();
        scanRecord = bytes == null ? null : ScanRecord.parseFromBytes(bytes);
        rssi = in.readInt();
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeByteArray(scanRecord == null ? null : scanRecord.getBytes());
        dest.writeInt(rssi);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScanResult> CREATOR = new Creator<ScanResult>() {
        @Override
        public ScanResult createFromParcel(Parcel in) {
            return new ScanResult(in);
        }

        @Override
        public ScanResult[] newArray(int size) {
            return new ScanResult[size];
        }
    };
}
