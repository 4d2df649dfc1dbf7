/*
 * Delivers decoded text; CodeScanView implements it and returns false.
 */
package com.calsalio.qrcodelib;

public interface OnCaptureCallback {
    boolean onResultCallback(String result);
}
