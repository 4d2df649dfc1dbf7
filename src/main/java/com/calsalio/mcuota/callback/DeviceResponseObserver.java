/*
 * Callbacks for what the device sends back over the BleManager link: incoming notifications,
 * failed operations with a reason, and finished writes with the value that was written.
 */
package com.calsalio.mcuota.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * What the device answers on the link of BleManager.
 */
public interface DeviceResponseObserver {

    /**
     * A notification or indication arrived; its value is in the characteristic.
     */
    void onNotify(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic);

    void onOperationFail(String reason);

    /**
     * A write completed.
     *
     * @param value the written value
     */
    void onOperationSuccess(byte[] value);
}
