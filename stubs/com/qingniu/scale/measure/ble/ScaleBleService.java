// Stands in for the scale SDK's internals (com.qingniu.scale.measure.ble; no registry serves them):
// the link to an ordinary Bluetooth body-fat scale. One scale at a time, over ScaleGattSession (no
// Android service is involved, so nothing goes into the manifest).
package com.qingniu.scale.measure.ble;

import android.content.Context;

import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

public final class ScaleBleService {
    private static ScaleGattSession session;

    private ScaleBleService() {
    }

    /**
     * Connects to the scale, closing any link this service had open.
     */
    public static void start(Context context, BleScale scale, BleUser user) {
        ScaleGattSession next = new ScaleGattSession(context, scale, user);
        ScaleGattSession previous;
        synchronized (ScaleBleService.class) {
            previous = session;
            session = next;
        }
        if (previous != null) {
            previous.disconnect();
        }
        next.connect();
    }

    public static void stop(Context context) {
        ScaleGattSession previous;
        synchronized (ScaleBleService.class) {
            previous = session;
            session = null;
        }
        if (previous != null) {
            previous.disconnect();
        }
    }
}
