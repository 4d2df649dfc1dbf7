/*
 * Intercepts a successful bind for one module and follows it with a camera permission request and
 * a QR scan, returning the result through the caller's listener. The module id given to the
 * constructor decides which calls it handles. A true return means the listener will be answered
 * asynchronously; false means nothing was started. Every branch of the nested callbacks ends in
 * onComplete, with either the scanned text or null.
 */
package com.meltezo.common.wifi.interceptor;

import android.Manifest;
import android.app.Activity;

import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.bind.IBindSucessInterceptor;
import com.calsalio.module.api.bind.OnBindInterceptotListaner;
import com.calsalio.module.api.permission.IPermissionApi;
import com.calsalio.module.api.permission.OnPermissionListener;
import com.calsalio.module.api.qr.IQrScanApi;
import com.calsalio.module.api.qr.OnQrScanApiListener;

public class BindInterceptorImpl implements IBindSucessInterceptor {
    /**
     * The only permission requested before the scan starts.
     */
    private String[] permissions = new String[]{Manifest.permission.CAMERA};

    private int moduleId;

    public BindInterceptorImpl(int moduleId) {
        this.moduleId = moduleId;
    }

    @Override
    public boolean onBindSucessInterceptor(final int moduleId, final Activity activity, final OnBindInterceptotListaner onBindInterceptotListaner) {
        // A call for another module, or a missing permission or QR service, returns false before
        // anything is requested.
        if (this.moduleId != moduleId) {
            return false;
        }
        IPermissionApi permissionApi = ModuleApiService.getInstance(IPermissionApi.class);
        if (permissionApi == null) {
            return false;
        }
        final IQrScanApi qrScanApi = ModuleApiService.getInstance(IQrScanApi.class);
        if (qrScanApi == null) {
            return false;
        }
        permissionApi.requestPermissions(activity, new OnPermissionListener() {
            @Override
            public void onSucess(boolean result) {
                // Scanning starts only when the permission result is true.
                if (result) {
                    qrScanApi.startQrScan(activity, new OnQrScanApiListener() {
                        @Override
                        public void onQrScanResult(String s) {
                            onBindInterceptotListaner.onComplete(s);
                        }

                        @Override
                        public void onScanQRCodeOpenCameraError(Throwable throwable) {
                            onBindInterceptotListaner.onComplete(null);
                        }
                    });
                } else {
                    onBindInterceptotListaner.onComplete(null);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                onBindInterceptotListaner.onComplete(null);
            }

        }, permissions);
        return true;
    }
}
