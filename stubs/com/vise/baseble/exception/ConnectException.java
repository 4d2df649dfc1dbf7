// Part of the stand-in for ViseBle (com.vise.baseble, no registry serves it; see ViseBle.java): a
// connection that failed or dropped with a GATT status other than success.
package com.vise.baseble.exception;

import android.bluetooth.BluetoothGatt;

import com.vise.baseble.common.BleExceptionCode;

public class ConnectException extends BleException {
    private final int gattStatus;

    public ConnectException(BluetoothGatt bluetoothGatt, int gattStatus) {
        super(BleExceptionCode.CONNECT_ERR, "Connect Exception Occurred! gattStatus: " + gattStatus);
        this.gattStatus = gattStatus;
    }

    public int getGattStatus() {
        return gattStatus;
    }
}
