package com.meltezo.ble.base.callback;

/**
 * 读取蓝牙数据接口：设备上报的数据（json）
 */
public interface IBleReadListener {

    /**
     * @param status 设备上报的json数据
     */
    void onRead(String status);
}
