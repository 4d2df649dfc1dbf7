// Stands in for the scale SDK's internals (com.qingniu.heightscale.ble; no registry serves them): the
// link to a height-and-weight scale, over the scale GATT link (a failed height measurement arrives as
// ACTION_MEASURE_HEIGHT_FAIL).
package com.qingniu.heightscale.ble;

import android.content.Context;

import com.qingniu.scale.measure.ble.ScaleGattSession;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

public final class HeightScaleBleService {
    private static ScaleGattSession session;

    private HeightScaleBleService() {
    }

    public static void start(Context context, BleScale scale, BleUser user) {
        ScaleGattSession next = new ScaleGattSession(context, scale, user);
        ScaleGattSession previous;
        synchronized (HeightScaleBleService.class) {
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
        synchronized (HeightScaleBleService.class) {
            previous = session;
            session = null;
        }
        if (previous != null) {
            previous.disconnect();
        }
    }
}
