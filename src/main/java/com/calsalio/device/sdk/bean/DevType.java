/*
 * Enum of the kinds of data a control SDK sends to a page. Its isDeviceData test decides which of
 * them are held back after a send.
 */
package com.calsalio.device.sdk.bean;

/**
 * Kind of data handed to OnDeviceDataListener.onDeviceDataRecv, with the type of the data.
 */
public enum DevType {
    /**
     * config JSON (String)
     */
    DEV_CONFIG,
    /**
     * run JSON (String)
     */
    DEV_RUN,
    /**
     * error JSON (String)
     */
    DEV_ERR,
    /**
     * a Bluetooth reply or report (BleRecvData)
     */
    DEV_BLE_DATA,
    /**
     * a refused Bluetooth connection (String reason)
     */
    DEV_BLE_ERR,
    /**
     * the Bluetooth device is ready for commands (String MAC)
     */
    DEV_BLE_READY,
    /**
     * battery level (Integer)
     */
    DEV_BLE_ONPOWER;

    /**
     * @return true for the device data that a pause after sending holds back from the page
     */
    public boolean isDeviceData() {
        // Status events (DEV_BLE_ERR, DEV_BLE_READY, DEV_BLE_ONPOWER) return false, so they still
        // arrive during a pause.
        return this == DEV_CONFIG || this == DEV_RUN || this == DEV_ERR || this == DEV_BLE_DATA;
    }
}
