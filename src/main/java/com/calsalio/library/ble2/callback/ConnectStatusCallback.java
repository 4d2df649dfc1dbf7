package com.calsalio.library.ble2.callback;

/**
 * 连接状态回调
 */
public interface ConnectStatusCallback {

    /**
     * @param status 连接状态码
     */
    void onStatus(int status);
}
