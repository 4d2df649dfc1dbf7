/*
 * Callback interface for the outcome of one send.
 */
package com.calsalio.device.sdk.callback;

/**
 * Result of one send of a control SDK.
 */
public interface OnSendListener {

    /**
     * The data was accepted for sending, by the server or the Bluetooth write.
     */
    void onSucess();

    /**
     * @param code -1 transport failure, -2 the data could not be encoded, otherwise the server's
     *             error code
     */
    void onFailed(int code, Throwable throwable);
}
