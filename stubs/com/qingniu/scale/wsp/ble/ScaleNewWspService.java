// Stands in for the scale SDK's internals (com.qingniu.scale.wsp.ble; no registry serves them): the
// commands for scales of the newer WSP protocol (category 132). They are connected through
// ScaleWspBleService, so the commands go over its link.
package com.qingniu.scale.wsp.ble;

import android.content.Context;

import com.qingniu.scale.measure.ble.ScaleGattSession;

import java.util.List;

public final class ScaleNewWspService {
    private static final int CATEGORY_NEW_WSP = 132;

    private ScaleNewWspService() {
    }

    /**
     * Asks the connected category-132 scale to delete the user slots. False when no such scale is
     * ready or the list is empty.
     */
    public static boolean deleteUser(Context context, List<Integer> userIndexes) {
        ScaleGattSession current = ScaleWspBleService.current();
        if (current == null || current.getScale().getScaleCategory() != CATEGORY_NEW_WSP) {
            return false;
        }
        return ScaleWspBleService.deleteUser(context, userIndexes);
    }
}
