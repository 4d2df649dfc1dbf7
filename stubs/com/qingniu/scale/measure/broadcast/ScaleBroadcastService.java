// Stands in for the scale SDK's internals (com.qingniu.scale.measure.broadcast; no registry serves
// them): "connecting" to a broadcast scale, which means listening to its advertisements. QNBleApi
// starts it only once its licence check has passed, which never happens here, so the stand-in
// listens to nothing.
package com.qingniu.scale.measure.broadcast;

import android.content.Context;

import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

public final class ScaleBroadcastService {
    private ScaleBroadcastService() {
    }

    public static void start(Context context, BleScale scale, BleUser user, boolean notCheckGps) {
    }

    public static void stop(Context context) {
    }
}
