/*
 * Reports a send as success with a value, or as failure with a message.
 */
package com.calsalio.bluetoothoperate.listener;

/**
 * Outcome of a command sent to the device.
 *
 * @param <T> the value reported on success
 */
public interface ISendCallback<T> {

    void onSendSuccess(T data, int code);

    void onSendFail(String msg, int code);
}
