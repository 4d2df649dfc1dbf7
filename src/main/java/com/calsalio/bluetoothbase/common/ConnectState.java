/*
 * Connection states, each bound to a fixed integer code that getCode hands to status listeners.
 */
package com.calsalio.bluetoothbase.common;

/**
 * <p>描述：上报给业务层（如H5页面）的设备连接状态</p>
 * 未连接 -> 连接中 -> 已连接 -> 就绪；连接失败或断开回到 {@link #CONNECT_FAILURE}
 */
public enum ConnectState {
    UNCONNECTED(0),   //未连接
    CONNECTING(1),   //连接中
    CONNECTED(2),   //已连接
    CONNECT_FAILURE(3),   //连接失败/断开
    READY(4);   //就绪，可收发数据

    /**
     * Given explicitly, so reordering the constants does not change the codes callers see.
     */
    private int code;

    ConnectState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
