/*
 * Holds one callback together with the GATT attribute it listens on and a data direction. Every
 * setter returns this, so a wrapper can be built in one chained expression.
 */
package com.calsalio.bluetoothbase.common;

import com.calsalio.bluetoothbase.callback.IBleCallback;

/**
 * <p>描述：回调包装</p>
 * 把回调和它监听的 GATT 属性（tag：BluetoothGattCharacteristic 或 BluetoothGattDescriptor）及数据方向绑定在一起，
 * 由 {@link com.calsalio.bluetoothbase.ViseBluetooth} 按 tag 与 type 分发 GATT 事件，回传数据为 byte[]
 */
public class CallbackWrapper {

    private IBleCallback callback;
    private Object tag;
    /**
     * Defaults to IN, so a wrapper built without setType listens for data the device reports.
     */
    private DataType type = DataType.IN;

    public IBleCallback getCallback() {
        return callback;
    }

    public CallbackWrapper setCallback(IBleCallback callback) {
        this.callback = callback;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public CallbackWrapper setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public DataType getType() {
        return type;
    }

    public CallbackWrapper setType(DataType type) {
        this.type = type;
        return this;
    }
}
