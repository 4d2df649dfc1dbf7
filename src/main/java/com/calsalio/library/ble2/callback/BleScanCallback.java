/*
 * Scan callback fed each found device, plus a timeout and a failure notice.
 */
package com.calsalio.library.ble2.callback;

/**
 * 扫描回调
 *
 * @param <D> 设备类型
 */
public interface BleScanCallback<D> {

    void onDeviceFound(D device);

    void scanTimeout();

    void onScanFail(String msg);
}
