// Stands in for the scale SDK's internals (com.qingniu.scale.measure.ble; no registry serves them):
// the link to an ordinary Bluetooth body-fat scale. QNBleApi starts it only once its licence check
// has passed, which never happens here, so the stand-in links nothing.
package com.qingniu.scale.measure.ble;

import android.content.Context;

import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

public final class ScaleBleService {
    private ScaleBleService() {
    }

    public static void start(Context context, BleScale scale, BleUser user) {
    }

    public static void stop(Context context) {
    }
}
