/*
 * Starts QR code scanning after making sure the camera permission is granted, adapting the
 * module's listener and error callbacks to the ones the scan activity takes. On API 23 and later
 * the permission is requested at runtime and scanning starts only if it is granted; below 23
 * scanning starts at once.
 */
package com.dev.bind.ui.sdk;

import android.content.Context;
import android.os.Build;

import com.dev.bind.ui.activity.QrCodeScanActivity;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.sdk.qrcode.callback.IQrScanSDK;
import com.calsalio.bind.sdk.qrcode.callback.OnQrScanListener;
import com.calsalio.bind.sdk.qrcode.callback.OnScanErrorCallback;
import com.calsalio.module.util.Logc;

import rx.functions.Action1;

public class QrScanSDK implements IQrScanSDK {


    /**
     * Wraps each caller callback in the activity's own interface of the same name; a null caller
     * callback just makes the wrapper do nothing.
     */
    private void startQr(Context context, final OnQrScanListener listen, final OnScanErrorCallback errorCallback,
                         int cameraId, boolean isFinish, boolean isZxing) {
        QrCodeScanActivity.startQrScan(context, new com.dev.bind.ui.activity.qr.OnQrScanListener() {
            @Override
            public boolean onQrResult(String result) {
                // The wrapper returns true for every result, whether or not a listener was given.
                boolean isSucess = true;

                if (listen != null) {
                    listen.onQrResult(result);
                }

                return isSucess;
            }
        }, new com.dev.bind.ui.activity.qr.OnScanErrorCallback() {
            @Override
            public void onScanError(Throwable e) {
                if (errorCallback != null) {
                    errorCallback.onScanError(e);
                }
            }
        }, cameraId, isFinish, isZxing);
    }

    /**
     * 扫描
     *
     * @param context
     * @param listen
     */
    @Override
    public void startQrScan(final Context context, final OnQrScanListener listen, final OnScanErrorCallback errorCallback,
                            final int cameraId, final boolean isFinish, final boolean isZxing) {

        if (Build.VERSION.SDK_INT >= 23) {

            // The request uses the application context rather than the passed-in context.
            RxPermissions.getInstance(AppDelegate.getAppContext()).request("android.permission.CAMERA").subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if (aBoolean) {
                        Logc.i("@@@@@@@@@@@@@相机权限:申请成功");
                        startQr(context, listen, errorCallback, cameraId, isFinish, isZxing);
                    } else {
                        // On denial only an error is logged; neither listen nor errorCallback is
                        // called, so the caller gets no notice.
                        Logc.e("@@@@@@@@@@@@@相机权限:申请失败");
                    }
                }
            });


        } else {
            startQr(context, listen, errorCallback, cameraId, isFinish, isZxing);
        }

    }


}
