/*
 * Callbacks only. Each found device arrives on its own through onScanResult as a plain Object, and
 * progress is a value against a total.
 */
package com.calsalio.library.bind.sdk.inter;

/**
 * Callbacks of IBindSDK.scan: state messages, progress ticks, each device found and the failure code.
 */
public interface OnScanListener {

    void onScanState(int status, String msg);

    void onScanProgress(float progress, float total);

    void onScanFailed(int errorCode);

    void onScanResult(Object obj);
}
