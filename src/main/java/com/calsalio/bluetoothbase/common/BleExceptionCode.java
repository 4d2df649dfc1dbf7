/*
 * Error categories carried by BleException, each fixed by one of its subclass constructors.
 */
package com.calsalio.bluetoothbase.common;

/**
 * <p>描述：BLE异常Code</p>
 */
public enum BleExceptionCode {
    TIMEOUT,   //超时
    CONNECT_ERR,   //连接异常
    GATT_ERR,   //GATT操作返回的状态异常
    INITIATED_ERR,   //初始化异常
    OTHER_ERR   //其他异常
}
