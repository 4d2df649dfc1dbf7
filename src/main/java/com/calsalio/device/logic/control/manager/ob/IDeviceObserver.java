/*
 * Interface for receiving the LAN online state and the config, run and error packets of one Wi-Fi
 * device.
 */
package com.calsalio.device.logic.control.manager.ob;

/**
 * Observer of one Wi-Fi device's LAN (UDP) traffic. DeviceObservable calls it only for packets
 * whose MAC equals getTargetDeviceMacAddress, ignoring case.
 */
public interface IDeviceObserver {

    /**
     * The device became reachable, or stopped being reachable, over the LAN.
     */
    void onDeviceOnlineListener(boolean isOnline, String macAddr);

    /**
     * @param data raw packet body
     * @param json the body decoded with the device protocol
     */
    void onConfigReceive(byte[] data, String json);

    /**
     * Receives a run-state packet: its raw body and the body decoded as JSON.
     */
    void onRunReceive(byte[] data, String json);

    /**
     * Receives an error packet in the same raw and JSON form.
     */
    void onErrorReceive(byte[] data, String json);

    /**
     * @return the MAC of the device observed, or null for none
     */
    String getTargetDeviceMacAddress();
}
