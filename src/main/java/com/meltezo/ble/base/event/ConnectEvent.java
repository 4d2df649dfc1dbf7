/*
 * Carries one connection outcome from BluetoothDeviceManager to its RxBus subscribers; the setters
 * return this so an event is built in one chained expression. Subscribers tell the cases apart by
 * checking isSuccess first, then isDisconnected.
 */
package com.meltezo.ble.base.event;

import com.vise.baseble.core.DeviceMirror;

/**
 * 连接事件
 * <p>
 * Posted by BluetoothDeviceManager for every connect result: success carries the device mirror,
 * a failed connect has disconnected false, a dropped link has disconnected true. status holds the
 * GATT status of the failure (62 marks a link that ended abnormally).
 */
public class ConnectEvent {
    private boolean isSuccess;
    private boolean isDisconnected;
    /**
     * -1 when no GATT status was available (an empty address or name, or a failure that is not a
     * ConnectException); 0 for a normal disconnect.
     */
    private int status;
    private DeviceMirror deviceMirror;

    public boolean isSuccess() {
        return isSuccess;
    }

    public ConnectEvent setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public boolean isDisconnected() {
        return isDisconnected;
    }

    public ConnectEvent setDisconnected(boolean disconnected) {
        isDisconnected = disconnected;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public ConnectEvent setStatus(int status) {
        this.status = status;
        return this;
    }

    public DeviceMirror getDeviceMirror() {
        return deviceMirror;
    }

    public ConnectEvent setDeviceMirror(DeviceMirror deviceMirror) {
        this.deviceMirror = deviceMirror;
        return this;
    }
}
