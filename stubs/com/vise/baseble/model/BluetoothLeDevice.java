// Part of the stand-in for ViseBle (com.vise.baseble, no registry serves it; see ViseBle.java): one
// scanned device, an android.bluetooth.BluetoothDevice with the RSSI it was seen with.
package com.vise.baseble.model;

import android.bluetooth.BluetoothDevice;

public class BluetoothLeDevice {
    private final BluetoothDevice device;
    private final int rssi;

    public BluetoothLeDevice(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BluetoothLeDevice)) {
            return false;
        }
        return getAddress().equals(((BluetoothLeDevice) o).getAddress());
    }

    @Override
    public int hashCode() {
        return getAddress().hashCode();
    }

    @Override
    public String toString() {
        return "BluetoothLeDevice{name=" + getName() + ", address=" + getAddress() + ", rssi=" + rssi + "}";
    }
}
