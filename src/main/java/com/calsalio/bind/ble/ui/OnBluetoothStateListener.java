/*
 * Two outcomes of the request to turn Bluetooth on, one method for each.
 */
package com.calsalio.bind.ble.ui;

/**
 * <p>描述：打开蓝牙结果回调</p>
 * Set on ShadowBleActivity before it is started; told whether the user let Bluetooth be turned on.
 */
public interface OnBluetoothStateListener {

    void onBluetoothOpenSucess();

    void onBluetoothOpenFailed();
}
