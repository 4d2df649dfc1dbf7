package com.calsalio.bluetoothbase.callback;

import android.bluetooth.BluetoothGatt;

import com.calsalio.bluetoothbase.exception.BleException;

/**
 * <p>描述：连接设备回调</p>
 */
public interface IConnectCallback {

    /**
     * 连接成功（服务已发现）
     */
    void onConnectSuccess(BluetoothGatt gatt, int status);

    /**
     * 连接失败（含超时）
     */
    void onConnectFailure(BleException exception);

    /**
     * 连接成功后断开
     *
     * @param mac 断开设备的 MAC 地址
     */
    void onDisconnect(String mac);
}
