/*
 * Reports changes in the BleManager GATT link: ready, failed with a reason, or disconnected.
 */
package com.calsalio.mcuota.callback;

/**
 * State of the GATT link of BleManager.
 */
public interface IConnectCallback {

    /**
     * Connected and services discovered.
     */
    void onConnected();

    void onConnectFail(String reason);

    void onDisconnect();
}
