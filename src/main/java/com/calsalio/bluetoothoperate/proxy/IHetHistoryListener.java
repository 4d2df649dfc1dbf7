/*
 * Receives progress updates during a history transfer, then either the complete data or a failure
 * message.
 */
package com.calsalio.bluetoothoperate.proxy;

/**
 * Progress and result of a history transfer (HetHistoryProxy).
 */
public interface IHetHistoryListener {

    /**
     * @param data all history bytes, or null when the device has none
     */
    void receiveFinish(byte[] data);

    void onFail(String msg);

    /**
     * @param progress 0..100
     */
    void onProgress(int progress);
}
