/*
 * Reports each received value or failure together with an int type, so one callback can serve
 * several data types.
 */
package com.calsalio.bluetoothoperate.listener;

/**
 * Data received from the device.
 *
 * @param <T> the received value
 */
public interface IReceiveCallback<T> {

    /**
     * @param data the received value
     * @param type data type id, or a status code of the caller
     */
    void onReceive(T data, int type);

    void onReceiveFail(String msg, int type);
}
