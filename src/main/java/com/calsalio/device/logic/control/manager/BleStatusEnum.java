/*
 * Enum of the three Bluetooth connection states a page can show, each with the integer code that
 * getStatus returns.
 */
package com.calsalio.device.logic.control.manager;

/**
 * Connection state of a Bluetooth device as shown to a page.
 */
public enum BleStatusEnum {
    ONLINE(1, "设备已连接"),
    OFFLINE(2, "设备已断开"),
    RECONNECT(3, "设备重连中");

    private int status;

    BleStatusEnum(int status, String desc) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
