/*
 * Carries one command through a queue: json and callback are fixed at construction, while type and
 * data are set afterwards through setters that return this for chaining.
 */
package com.calsalio.device.logic.control.bean;

import com.calsalio.device.logic.control.callback.ICtrlCallback;

/**
 * One queued control command: the control JSON or, for a raw command, the data to send as is,
 * the command type (Bluetooth command word), and the callback that gets the result.
 *
 * @param <T> type of the raw data
 */
public class SendPacketData<T> {

    private String json;
    private ICtrlCallback callback;
    private int type;
    private T data;

    /**
     * type starts at 0 and data at null until setType and setData are called, as in new
     * SendPacketData<>(json, cb).setType(type).setData(bytes).
     */
    public SendPacketData(String json, ICtrlCallback callback) {
        this.json = json;
        this.callback = callback;
    }

    public String getJson() {
        return json;
    }

    public ICtrlCallback getCallback() {
        return callback;
    }

    public int getType() {
        return type;
    }

    public SendPacketData<T> setType(int type) {
        this.type = type;
        return this;
    }

    public T getData() {
        return data;
    }

    public SendPacketData<T> setData(T data) {
        this.data = data;
        return this;
    }
}
