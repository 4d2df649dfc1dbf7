/*
 * Result of one read, write or channel-binding operation, posted by BluetoothDeviceManager. The
 * setters return this for chaining, and failure events carry no data, so getData is null then.
 */
package com.meltezo.ble.base.event;

/**
 * 回调数据事件：读、写及通道绑定的结果（成功时带回数据）
 */
public class CallbackDataEvent {
    private byte[] data;
    private boolean isSuccess;

    public byte[] getData() {
        return data;
    }

    public CallbackDataEvent setData(byte[] data) {
        this.data = data;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public CallbackDataEvent setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }
}
