/*
 * Receives the throwable raised when scanning cannot go on, such as the camera failing to open.
 */
package com.dev.bind.ui.activity.qr;

/**
 * <p>描述：扫码错误回调，如相机无法打开</p>
 */
public interface OnScanErrorCallback {
    void onScanError(Throwable e);
}
