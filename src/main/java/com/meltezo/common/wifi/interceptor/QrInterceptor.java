/*
 * Judges scanned QR text by its length alone: 16 or 23 characters give 2, and anything else, null
 * included, gives -1. onQrResult always gives -1, and the module id comes from the constructor.
 */
package com.meltezo.common.wifi.interceptor;

import android.Manifest;
import android.app.Activity;

import com.calsalio.module.api.qr.IQrResultInterceptor;
import com.calsalio.module.api.qr.OnQrScanApiListener;

public class QrInterceptor implements IQrResultInterceptor {
    private String[] permissions = new String[]{Manifest.permission.CAMERA};

    private int moduleId;

    public QrInterceptor(int moduleId) {
        this.moduleId = moduleId;
    }

    @Override
    public int onInterceptor(String s) {
        if (s == null) {
            return -1;
        }
        // For example, a 16-character string returns 2 and a 17-character one returns -1.
        if (s.length() == 16 || s.length() == 23) {
            return 2;
        }
        return -1;

    }

    @Override
    public int onQrResult(final Activity activity, OnQrScanApiListener onQrScanApiListener) {
        return -1;
    }

    @Override
    public int getModuleId() {
        return moduleId;
    }

}
