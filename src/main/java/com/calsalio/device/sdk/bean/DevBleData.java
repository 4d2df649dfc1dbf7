/*
 * Data class holding one command for sending to a Bluetooth device.
 */
package com.calsalio.device.sdk.bean;

/**
 * One Bluetooth command for BleDeviceControlSDK.send: the command word and its data, either a
 * control JSON (String) or the payload to write as is.
 */
public class DevBleData {

    private int cmd;
    /**
     * Its class decides the handling: a String is converted to bytes before writing, while other
     * data is written without conversion.
     */
    private Object data;

    public DevBleData(int cmd, Object data) {
        this.cmd = cmd;
        this.data = data;
    }

    public int getCmd() {
        return cmd;
    }

    public Object getData() {
        return data;
    }
}
