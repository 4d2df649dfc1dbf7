// Stands in for the scale SDK's internals (com.qingniu.scale.decoder.utils; no registry serves them):
// unit conversion for the advertisement a broadcast scale reads.
package com.qingniu.scale.decoder.utils;

import com.qingniu.scale.model.BaseBroadcastData;

public final class UnitTransform {
    private UnitTransform() {
    }

    /**
     * SDK unit (QNUnit: 0 kg, 1 lb, 2 jin, 3 st) to the broadcast unit type of BaseBroadcastData.
     * Unknown units give kg.
     */
    public static int bleToBroadcast(int unit) {
        switch (unit) {
            case 1:
                return BaseBroadcastData.UNIT_TYPE_LB;
            case 2:
                return BaseBroadcastData.UNIT_TYPE_JIN;
            case 3:
                return BaseBroadcastData.UNIT_TYPE_ST;
            default:
                return BaseBroadcastData.UNIT_TYPE_KG;
        }
    }
}
