// Stands in for the scale SDK's internals (com.qingniu.scale.measure.ble; no registry serves them):
// the link to a Bluetooth kitchen scale. QNBleApi starts it only once its licence check has passed,
// which never happens here, so the stand-in links nothing.
package com.qingniu.scale.measure.ble;

import android.content.Context;

import com.qingniu.scale.model.BleScale;

public class ScaleFoodietManager {
    private static final ScaleFoodietManager INSTANCE = new ScaleFoodietManager();

    private ScaleFoodietManager() {
    }

    public static ScaleFoodietManager getInstance(Context context) {
        return INSTANCE;
    }

    public void startConnect(BleScale scale) {
    }

    public void stopConnect() {
    }
}
