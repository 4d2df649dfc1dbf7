// Stands in for the scale SDK's internals (com.qingniu.scale.wsp.ble; no registry serves them): the
// commands for scales of the newer WSP protocol, sent over the ScaleWspBleService link. No scale is
// ever linked here (the link waits on QNBleApi's licence check), so every command answers false.
package com.qingniu.scale.wsp.ble;

import android.content.Context;

import java.util.List;

public final class ScaleNewWspService {
    private ScaleNewWspService() {
    }

    public static boolean deleteUser(Context context, List<Integer> userIndexes) {
        return false;
    }
}
