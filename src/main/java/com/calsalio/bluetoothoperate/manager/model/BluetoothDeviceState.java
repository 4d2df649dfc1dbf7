/*
 * Bundles one device with its connect listeners and connect settings, storing each value as given;
 * nothing is checked until checkValid is called. getState prefers a state set from outside and
 * otherwise asks the device, so once setState has been used the state read here can differ from
 * the device's own.
 */
package com.calsalio.bluetoothoperate.manager.model;

import com.calsalio.bluetoothbase.callback.IConnectCallback;
import com.calsalio.bluetoothbase.callback.IConnectStatusCallback;
import com.calsalio.bluetoothbase.common.State;
import com.calsalio.bluetoothoperate.device.BaseBluetoothDevice;

/**
 * What BluetoothDeviceManager.monitor needs to connect one device: the device, its listeners,
 * the reconnect limit and the connect timeout. Setters return this for chaining.
 */
public class BluetoothDeviceState {

    private BaseBluetoothDevice baseBluetoothDevice;
    private IConnectCallback connectCallback;
    private IConnectStatusCallback connectStatusCallback;
    /**
     * Negative means the device's default (3); 0 disables automatic reconnects.
     */
    private int maxReconnectTimes = -1;
    /**
     * ms; 0 means unset, and monitor then uses 20 000 ms.
     */
    private int connectTimeOut = 0;
    /**
     * Set by BluetoothDeviceManager.disConnectAll; until then the device's own state is reported.
     */
    private State state;

    /**
     * The device may be null here; checkValid rejects it later, and until then getState reports
     * State.DISCONNECT.
     */
    public BluetoothDeviceState(BaseBluetoothDevice baseBluetoothDevice) {
        this.baseBluetoothDevice = baseBluetoothDevice;
    }

    public BaseBluetoothDevice getBaseBluetoothDevice() {
        return baseBluetoothDevice;
    }

    public IConnectCallback getConnectCallback() {
        return connectCallback;
    }

    public BluetoothDeviceState setConnectCallback(IConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
        return this;
    }

    public IConnectStatusCallback getConnectStatusCallback() {
        return connectStatusCallback;
    }

    public BluetoothDeviceState setConnectStatusCallback(IConnectStatusCallback connectStatusCallback) {
        this.connectStatusCallback = connectStatusCallback;
        return this;
    }

    public int getMaxReconnectTimes() {
        return maxReconnectTimes;
    }

    public BluetoothDeviceState setMaxReconnectTimes(int maxReconnectTimes) {
        this.maxReconnectTimes = maxReconnectTimes;
        return this;
    }

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    public BluetoothDeviceState setConnectTimeOut(int connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
        return this;
    }

    /**
     * For example, after setState(State.DISCONNECT) this returns DISCONNECT even while the device
     * reports another state, until setState(null) clears it.
     */
    public State getState() {
        if (state != null) {
            return state;
        }
        return baseBluetoothDevice != null ? baseBluetoothDevice.getState() : State.DISCONNECT;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * monitor needs a device with a MAC address, since the connection is keyed and opened by it.
     */
    public void checkValid() {
        // The checks run in order, so a null device fails before its MAC is read, and an empty MAC
        // is rejected like a null one. Both failures throw NullPointerException.
        if (baseBluetoothDevice == null) {
            throw new NullPointerException("BaseBluetoothDevice in BluetoothDeviceState can`t be null!");
        }
        if (baseBluetoothDevice.getMac() == null || baseBluetoothDevice.getMac().isEmpty()) {
            throw new NullPointerException("mac address of the device can`t be null!");
        }
    }
}
