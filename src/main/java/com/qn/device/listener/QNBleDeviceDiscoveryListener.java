/*
 * Receives scan start, stop and failure events, plus found devices. Connectable scales,
 * broadcast-only scales and kitchen scales each arrive through their own callback and type, and
 * onScanFail carries a numeric error code.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleBroadcastDevice;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNBleKitchenDevice;

/**
 * Scan events. Callbacks arrive on the thread of the Looper that first created QNBleApi.
 */
public interface QNBleDeviceDiscoveryListener {
    void onDeviceDiscover(QNBleDevice device);

    void onStartScan();

    void onStopScan();

    void onScanFail(int errorCode);

    void onBroadcastDeviceDiscover(QNBleBroadcastDevice broadcastDevice);

    void onKitchenDeviceDiscover(QNBleKitchenDevice kitchenDevice);
}
