/*
 * Receives the phone's Bluetooth state as a QNBLEState constant.
 */
package com.qn.device.listener;

import com.qn.device.constant.QNBLEState;

/**
 * Changes of the phone's Bluetooth state.
 */
public interface QNBleStateListener {
    void onBleSystemState(QNBLEState state);
}
