/*
 * Interface for receiving every event of one Bluetooth device: replies and reports, online
 * changes, reconnects, refusals, readiness and battery level.
 */
package com.calsalio.device.logic.control.manager.ob;

/**
 * Observer of one Bluetooth device. DeviceObservable calls it only for events of the address
 * getTargetDeviceMacAddress returns.
 */
public interface IBleDeviceObserver {

    /**
     * A reply or report of the device.
     *
     * @param cmd  command word
     * @param body raw payload
     * @param json the payload decoded, or null when it could not be decoded
     */
    void onReceive(int cmd, byte[] body, String json);

    /**
     * Reports a connect (true) or disconnect (false) for the device's MAC address.
     */
    void onDeviceOnlineListener(boolean isOnline, String macAddr);

    /**
     * The connection dropped and is being re-established.
     */
    void onDeviceReconnect(String deviceMac);

    /**
     * The connection was refused, e.g. bonding or permission was denied.
     */
    void onDeviceError(String errInfo);

    /**
     * The device is connected and its services are ready for commands.
     */
    void onDeviceReady(String macAddress);

    /**
     * @param power battery level the device reported
     */
    void onPower(int power);

    /**
     * The address that decides which device's events reach this observer.
     */
    String getTargetDeviceMacAddress();
}
