package com.calsalio.bluetoothbase.callback;

/**
 * <p>描述：连接状态监听</p>
 */
public interface IConnectStatusCallback {

    /**
     * @param status 连接状态码，见 {@link com.calsalio.bluetoothbase.common.ConnectState#getCode()}
     */
    void onStatus(int status);
}
