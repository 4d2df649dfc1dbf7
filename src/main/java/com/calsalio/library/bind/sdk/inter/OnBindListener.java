/*
 * Callbacks only, with no state of their own. Progress is a value against a total, and the bound
 * device arrives as a plain Object, so the receiver casts it to the device type it expects.
 */
package com.calsalio.library.bind.sdk.inter;

/**
 * Callbacks of IBindSDK.bind: progress ticks, state messages, the failure code and the bound device.
 */
public interface OnBindListener {

    void onBindProgress(float progress, float total);

    void onBindFailed(int errorCode);

    void onBindState(int state, String msg);

    void onBindSucess(Object obj);
}
