package com.calsalio.module.api.qr;

/**
 * 扫码结果
 */
public interface OnQrScanApiListener {

    /**
     * @param result 二维码内容
     */
    void onQrScanResult(String result);

    /**
     * 打开相机失败
     */
    void onScanQRCodeOpenCameraError(Throwable throwable);
}
