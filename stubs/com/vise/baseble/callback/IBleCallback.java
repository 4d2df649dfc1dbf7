// Part of the stand-in for ViseBle (com.vise.baseble, no registry serves it; see ViseBle.java): the
// result of an operation on a bound channel, and incoming notifications.
package com.vise.baseble.callback;

import com.vise.baseble.exception.BleException;
import com.vise.baseble.core.BluetoothGattChannel;
import com.vise.baseble.model.BluetoothLeDevice;

public interface IBleCallback {
    void onSuccess(byte[] data, BluetoothGattChannel bluetoothGattChannel, BluetoothLeDevice bluetoothLeDevice);

    void onFailure(BleException exception);
}
