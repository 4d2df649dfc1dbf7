/*
 * Generic callback through which a GATT operation returns either typed data with a status or a
 * BleException.
 */
package com.calsalio.bluetoothbase.callback;

import com.calsalio.bluetoothbase.exception.BleException;

/**
 * <p>描述：蓝牙操作回调</p>
 * 写、读、通知等 GATT 操作的结果；T 为回传数据的类型（byte[]、BluetoothGattCharacteristic 或上层的指令对象）
 *
 * @param <T> 回传数据类型
 */
public interface IBleCallback<T> {

    /**
     * @param data   回传数据
     * @param status GATT 状态码或调用方自定义的类型
     */
    void onSuccess(T data, int status);

    /**
     * Receives every failure, timeouts included; the exception's code tells the kinds apart.
     */
    void onFailure(BleException exception);
}
