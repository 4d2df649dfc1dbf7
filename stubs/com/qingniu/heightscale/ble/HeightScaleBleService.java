// Stands in for the scale SDK's internals (com.qingniu.heightscale.ble; no registry serves them):
// the link to a height-and-weight scale. QNBleApi starts it only once its licence check has passed,
// which never happens here, so the stand-in links nothing.
package com.qingniu.heightscale.ble;

import android.content.Context;

import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

public final class HeightScaleBleService {
    private HeightScaleBleService() {
    }

    public static void start(Context context, BleScale scale, BleUser user) {
    }

    public static void stop(Context context) {
    }
}
