/*
 * Camera QR scanning that the host provides through ModuleApiService, with a default decoder and a
 * zxing one; results go to the listener.
 */
package com.calsalio.module.api.qr;

import android.app.Activity;

/**
 * 扫码接口，由宿主通过 ModuleApiService 注册实现
 */
public interface IQrScanApi {

    void startQrScan(Activity activity, OnQrScanApiListener onQrScanApiListener);

    /**
     * 使用 zxing 解码的扫码
     */
    void startQrScanByZxing(Activity activity, OnQrScanApiListener onQrScanApiListener);
}
