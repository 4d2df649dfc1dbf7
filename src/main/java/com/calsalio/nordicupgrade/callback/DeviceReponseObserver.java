/*
 * Receives results from BleManager on the GATT callback thread; only one observer is registered at
 * a time.
 */
package com.calsalio.nordicupgrade.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * What the device answers on the link of BleManager.
 */
public interface DeviceReponseObserver {

    /**
     * A notification or indication arrived; its value is in the characteristic.
     */
    void onNotify(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic);

    /**
     * A write could not be started or failed on the device; cause holds a short text.
     */
    void onOperationFail(String cause);

    /**
     * A write completed.
     *
     * @param data the written value
     */
    void onOperationSuccess(byte[] data);
}
