/*
 * Reports how a BLE task ends or moves along, each step carried as a BleMessage: failure, progress
 * in percent and completion.
 */
package com.calsalio.mcuota.callback;

import com.calsalio.mcuota.bean.BleMessage;

/**
 * Outcome of a BLE task.
 */
public interface IBleResponse {

    void onFailed(BleMessage bleMessage);

    /**
     * bleMessage.what holds the progress in percent.
     */
    void onProgress(BleMessage bleMessage);

    void onFinish(BleMessage bleMessage);
}
