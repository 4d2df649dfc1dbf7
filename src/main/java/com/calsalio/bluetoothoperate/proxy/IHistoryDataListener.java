/*
 * Receives the finished history data, or a failure message together with an int id.
 */
package com.calsalio.bluetoothoperate.proxy;

/**
 * Result of a history transfer (HistoryDataProxy).
 */
public interface IHistoryDataListener {

    /**
     * @param data all history bytes, or null when the device has none
     */
    void receiveFinish(byte[] data);

    void onFail(String msg, int id);
}
