/*
 * Enumerates three device connection states, each carrying an integer status code (1, 2 or 3) that
 * getStatus exposes.
 */
package com.calsalio.device.logic.control.manager;

public enum DeviceStatusEnum {
    SERVER_ONLINE(1, "当前大循环在线"),
    OFFLINE(2, "设备离线"),
    UDP_ONLINE(3, "当前小循环在线");

    private int status;

    /**
     * Only the code is stored; desc is taken by the constructor but not kept.
     */
    DeviceStatusEnum(int status, String desc) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
