/*
 * Scan and connection phases, each tied to an explicit code from 0x00 to 0x07 that getCode
 * returns.
 */
package com.calsalio.bluetoothbase.common;

/**
 * <p>描述：扫描与连接状态</p>
 */
public enum State {
    SCAN_PROCESS(0x00),   //扫描中
    SCAN_TIMEOUT(0x01),   //扫描超时
    CONNECT_PROCESS(0x02),   //连接中
    CONNECT_SUCCESS(0x03),   //连接成功
    CONNECT_FAILURE(0x04),   //连接失败
    CONNECT_TIMEOUT(0x05),   //连接超时
    DISCONNECT(0x06),   //连接断开
    TERMINATED(0x07);   //连接异常中止

    /**
     * Set only by the constructor and independent of declaration order.
     */
    private int code;

    State(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
