/*
 * Wraps one packet of notified bytes exactly as received; BluetoothDeviceManager never posts it
 * with null data.
 */
package com.meltezo.ble.base.event;

/**
 * 通知数据事件：设备通过notify/indicate通道上报的数据
 */
public class NotifyDataEvent {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public NotifyDataEvent setData(byte[] data) {
        this.data = data;
        return this;
    }
}
