/*
 * Receives a zxing decode Result together with the barcode bitmap and a scale factor.
 */
package com.calsalio.qrcodelib;

import android.graphics.Bitmap;

import com.google.zxing.Result;

public interface OnCaptureListener {
    void onHandleDecode(Result result, Bitmap barcode, float scaleFactor);
}
