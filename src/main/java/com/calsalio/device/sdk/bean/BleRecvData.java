/*
 * Data class holding one Bluetooth reply as it is passed to the page inside DEV_BLE_DATA.
 */
package com.calsalio.device.sdk.bean;

/**
 * One Bluetooth reply or report: command word, raw payload and, when it could be decoded, its
 * JSON.
 */
public class BleRecvData {

    private int cmd;
    private byte[] body;
    private String json;

    public BleRecvData(int cmd, byte[] body, String json) {
        this.cmd = cmd;
        // The array is kept as given, not copied, so a caller that reuses it changes this object
        // too.
        this.body = body;
        // Null when the payload could not be decoded; body is still set.
        this.json = json;
    }

    public int getCmd() {
        return cmd;
    }

    public byte[] getBody() {
        return body;
    }

    public String getJson() {
        return json;
    }
}
