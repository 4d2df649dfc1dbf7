/*
 * Connect outcome callback: success hands over the BluetoothGatt and its status, and a disconnect
 * reports the device MAC.
 */
package com.calsalio.library.ble2.callback;

import android.bluetooth.BluetoothGatt;

/**
 * 连接回调
 */
public interface BleConnectCallback {

    void onConnectSuccess(BluetoothGatt gatt, int status);

    void onConnectFailure(String msg);

    void onDisconnect(String mac);
}
