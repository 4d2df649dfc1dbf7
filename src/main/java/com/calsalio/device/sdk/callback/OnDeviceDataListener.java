/*
 * Base class a page extends to receive data and status from a control SDK. It filters device data
 * through a stop flag before calling onDataRecv.
 */
package com.calsalio.device.sdk.callback;

import com.calsalio.device.sdk.bean.DevType;

/**
 * What a control SDK reports to its page. While setStopUpdate(true) is in force (after
 * sendAndDelayUpdateUI), device data (config, run, error and Bluetooth replies) is dropped instead
 * of being delivered to onDataRecv, so a state the page has just set is not overwritten by an older
 * report; status events still get through.
 */
public abstract class OnDeviceDataListener {

    /**
     * Volatile, because the flag is set from the page's thread and read on whatever thread
     * delivers data, and it is not locked.
     */
    private volatile boolean stopUpdate = false;

    public void setStopUpdate(boolean stopUpdate) {
        this.stopUpdate = stopUpdate;
    }

    /**
     * @param type kind of data, which also tells its class (see DevType)
     */
    public void onDeviceDataRecv(DevType type, Object data) {
        // A null type is never filtered, so it always reaches onDataRecv.
        if (stopUpdate && type != null && type.isDeviceData()) {
            return;
        }
        onDataRecv(type, data);
    }

    protected abstract void onDataRecv(DevType type, Object data);

    /**
     * The device is online through the server (or its Bluetooth connection is up).
     */
    public abstract void onDeviceOnLine();

    public abstract void onDeviceOffLine();

    /**
     * The device became reachable over the LAN; by default this counts as online.
     */
    public void onDeviceUdpOnLine() {
        // Override this to tell LAN reachability apart from server online.
        onDeviceOnLine();
    }

    /**
     * @param code server error code, or -1 transport, -3 MQTT error report, -4 no protocol,
     *             -5 Bluetooth reconnecting
     */
    public abstract void onDeviceException(int code, Throwable throwable);
}
