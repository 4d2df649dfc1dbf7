/*
 * Receives the link state; BleManager calls it on the main thread.
 */
package com.calsalio.nordicupgrade.callback;

/**
 * State of the GATT link of BleManager.
 */
public interface IConnectCallback {

    /**
     * Connected and services discovered.
     */
    void onConnected();

    void onDisconnect();

    void onConnectFail(String errorMessage);
}
