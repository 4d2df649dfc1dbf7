// Stands in for the scale SDK's internals (com.qingniu.scale.measure.ble; no registry serves them):
// the link to a Bluetooth kitchen scale, over ScaleGattSession (its weights arrive as
// ACTION_GET_FOOD_SCALE_DATA).
package com.qingniu.scale.measure.ble;

import android.content.Context;

import com.qingniu.scale.model.BleScale;

public class ScaleFoodietManager {
    private static ScaleFoodietManager instance;

    private final Context context;
    private ScaleGattSession session;

    private ScaleFoodietManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ScaleFoodietManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScaleFoodietManager(context);
        }
        return instance;
    }

    /**
     * Connects to the kitchen scale, closing the previous link.
     */
    public void startConnect(BleScale scale) {
        ScaleGattSession next = new ScaleGattSession(context, scale, null);
        ScaleGattSession previous;
        synchronized (this) {
            previous = session;
            session = next;
        }
        if (previous != null) {
            previous.disconnect();
        }
        next.connect();
    }

    public void stopConnect() {
        ScaleGattSession previous;
        synchronized (this) {
            previous = session;
            session = null;
        }
        if (previous != null) {
            previous.disconnect();
        }
    }
}
