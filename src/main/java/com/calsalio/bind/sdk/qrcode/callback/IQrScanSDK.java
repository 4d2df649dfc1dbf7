package com.calsalio.bind.sdk.qrcode.callback;

import android.content.Context;

/**
 * <p>描述：二维码扫描实现接口</p>
 * Set on QrCodeSDK by the UI layer, which opens its scan screen.
 */
public interface IQrScanSDK {
    /**
     * @param cameraId        摄像头ID 0 后置 1 前置
     * @param isFinish        扫到结果后是否关闭扫描页面
     * @param isShowZxingScan 是否显示自带UI界面
     */
    void startQrScan(Context context, OnQrScanListener listen, OnScanErrorCallback errorCallback, int cameraId,
                     boolean isFinish, boolean isShowZxingScan);
}
