// Part of the stand-in for BluetoothKit (com.inuker.bluetooth.library, no registry serves it; see
// BluetoothClient.java): told when a device's link comes up or goes down.
package com.inuker.bluetooth.library.connect.listener;

public abstract class BleConnectStatusListener {
    /**
     * @param status Constants.STATUS_CONNECTED or Constants.STATUS_DISCONNECTED
     */
    public abstract void onConnectStatusChanged(String mac, int status);
}
