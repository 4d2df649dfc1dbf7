/*
 * Listener for the four stages of a BLE task, each stage carrying a BleMessage.
 */
package com.calsalio.nordicupgrade.callback;

import com.calsalio.nordicupgrade.bean.BleMessage;

/**
 * Stages of a BLE task.
 */
public interface IBleResponse {

    void onStartMessage(BleMessage message);

    void onFailMessage(BleMessage message);

    void onProgressMessage(BleMessage message);

    void onFinishMessage(BleMessage message);
}
