package com.meltezo.ble.base.callback;

import com.meltezo.ble.base.model.BleScanDevice;

/**
 * 扫描设备回调
 */
public interface IScanCallback {

    /**
     * 扫描超时
     */
    void scanTimeout();

    /**
     * 发现设备
     */
    void onDeviceFound(BleScanDevice device);

    /**
     * 扫描失败
     */
    void onScanFail(String message);
}
