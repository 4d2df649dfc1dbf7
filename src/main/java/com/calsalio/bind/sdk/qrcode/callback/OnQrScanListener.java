package com.calsalio.bind.sdk.qrcode.callback;

/**
 * <p>描述：扫码结果回调</p>
 */
public interface OnQrScanListener {
    /**
     * @return true when the scanned text was accepted
     */
    boolean onQrResult(String content);
}
