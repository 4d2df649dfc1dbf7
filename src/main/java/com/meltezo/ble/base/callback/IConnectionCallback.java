package com.meltezo.ble.base.callback;

import com.calsalio.bluetoothbase.common.State;

/**
 * 连接回调
 */
public interface IConnectionCallback {

    /**
     * 连接状态改变
     */
    void onConnectionState(State connectionState);

    /**
     * 读写通道是否建立成功
     */
    void onDiscovered(boolean result);
}
