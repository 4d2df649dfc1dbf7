package com.dev.bind.ui.activity.qr;

/**
 * <p>描述：扫码结果回调</p>
 * QrCodeScanActivity hands every scanned code to this listener; the return value tells it whether
 * the code was accepted (false shows the rescan dialog).
 */
public interface OnQrScanListener {
    /**
     * @param code the scanned text
     * @return true when the code was accepted
     */
    boolean onQrResult(String code);
}
