// Stands in for the scale SDK's internals (com.qingniu.scale.measure.broadcast; no registry serves
// them): the phone's own advertisement that tells broadcast scales which unit to show. QNBleApi
// advertises only once its licence check has passed, which never happens here, so the stand-in
// advertises nothing and has nothing to stop.
package com.qingniu.scale.measure.broadcast;

import android.content.Context;

import com.qingniu.scale.decoder.AdvertiseStatusCallback;

public class QNAdvertiseManager {
    private static final QNAdvertiseManager INSTANCE = new QNAdvertiseManager();

    private QNAdvertiseManager() {
    }

    public static QNAdvertiseManager getInstance(AdvertiseStatusCallback callback) {
        return INSTANCE;
    }

    public void advertise(Context context, String mac, String modelId, int unitType) {
    }

    public void stop(Context context) {
    }
}
