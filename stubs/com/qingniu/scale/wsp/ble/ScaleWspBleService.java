// Stands in for the scale SDK's internals (com.qingniu.scale.wsp.ble; no registry serves them): the
// link to a WSP dual-mode (Bluetooth and WiFi) scale and the commands sent over it. QNBleApi starts
// it only once its licence check has passed, which never happens here, so the stand-in links
// nothing and every command answers false (no scale linked).
package com.qingniu.scale.wsp.ble;

import android.content.Context;

import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

import java.util.List;

public final class ScaleWspBleService {
    private ScaleWspBleService() {
    }

    public static void start(Context context, BleScale scale, BleUser user) {
    }

    public static void stop(Context context) {
    }

    public static boolean deleteUser(Context context, List<Integer> userIndexes) {
        return false;
    }

    public static boolean reset(Context context) {
        return false;
    }
}
