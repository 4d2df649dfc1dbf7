/*
 * Bundles what the protocol needs for one scale connection that runs over the app's own Bluetooth
 * stack. That is the scale and user parameters, the device, the app's delegate and a context.
 */
package com.qn.device.out;

import android.content.Context;

import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;
import com.qn.device.listener.QNBleProtocolDelegate;

/**
 * The scale protocol for an app that talks to the scale over its own Bluetooth stack, built by
 * QNBleApi.buildProtocolHandler with the same scale and user parameters connectDevice would use.
 */
public class QNBleProtocolHandler {
    private final BleScale bleScale;
    private final BleUser bleUser;
    private final QNBleDevice device;
    private final QNBleProtocolDelegate delegate;
    private final Context context;

    public QNBleProtocolHandler(BleScale bleScale, BleUser bleUser, QNBleDevice device,
                                QNBleProtocolDelegate delegate, Context context) {
        this.bleScale = bleScale;
        this.bleUser = bleUser;
        this.device = device;
        this.delegate = delegate;
        // Keeps the application context rather than the one passed in, so holding this handler
        // does not keep an activity alive; a null context throws here.
        this.context = context.getApplicationContext();
    }
}
