/*
 * Implements the QR scan module interface by starting a scan through the QrCodeSDK singleton and
 * mapping its two callbacks onto one OnQrScanApiListener. A decoded string goes to onQrScanResult
 * and a scan error goes to onScanQRCodeOpenCameraError. With a null listener, both are dropped.
 * The two entry points build the same callbacks and differ only in the extra arguments passed to
 * startQrScan.
 */
package com.calsalio.bind.api.util;

import android.app.Activity;

import com.calsalio.bind.sdk.QrCodeSDK;
import com.calsalio.bind.sdk.qrcode.callback.OnQrScanListener;
import com.calsalio.bind.sdk.qrcode.callback.OnScanErrorCallback;
import com.calsalio.module.api.qr.IQrScanApi;
import com.calsalio.module.api.qr.OnQrScanApiListener;

public class QrScanApi implements IQrScanApi {

    @Override
    public void startQrScan(Activity activity, final OnQrScanApiListener onQrScanApiListener) {
        QrCodeSDK.getInstance().startQrScan(activity,
                new OnQrScanListener() {
                    @Override
                    public boolean onQrResult(String content) {
                        if (onQrScanApiListener != null) {
                            onQrScanApiListener.onQrScanResult(content);
                        }
                        // Returns true after every result, with or without a listener; what the
                        // SDK does with this flag is decided inside QrCodeSDK.
                        return true;
                    }
                }, new OnScanErrorCallback() {
                    @Override
                    public void onScanError(Throwable e) {
                        if (onQrScanApiListener != null) {
                            onQrScanApiListener.onScanQRCodeOpenCameraError(e);
                        }
                    }
                }, 0);
    }

    /**
     * @DESC: use zxing
     */

    @Override
    public void startQrScanByZxing(Activity activity, final OnQrScanApiListener onQrScanApiListener) {
        QrCodeSDK.getInstance().startQrScan(activity,
                new OnQrScanListener() {
                    @Override
                    public boolean onQrResult(String content) {
                        if (onQrScanApiListener != null) {
                            onQrScanApiListener.onQrScanResult(content);
                        }
                        return true;
                    }
                }, new OnScanErrorCallback() {
                    @Override
                    public void onScanError(Throwable e) {
                        if (onQrScanApiListener != null) {
                            onQrScanApiListener.onScanQRCodeOpenCameraError(e);
                        }
                    }
                }, 0, true, true);
    }

}
