/*
 * Declares one callback for each stage of a device connection, from connecting through service
 * discovery and interaction to disconnection. onConnectError carries a numeric failure code, and
 * every callback receives the device concerned.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;

/**
 * Connection events of the device passed to a connect method.
 */
public interface QNBleConnectionChangeListener {
    void onConnecting(QNBleDevice device);

    void onConnected(QNBleDevice device);

    void onServiceSearchComplete(QNBleDevice device);

    void onStartInteracting(QNBleDevice device);

    void onDisconnecting(QNBleDevice device);

    void onDisconnected(QNBleDevice device);

    void onConnectError(QNBleDevice device, int errorCode);
}
