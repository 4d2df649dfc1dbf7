// Stands in for the scale SDK's internals (qnsdk.internal.core.config; no registry serves them): unit
// conversions for broadcast scales.
package qnsdk.internal.core.config;

import com.qingniu.scale.model.BaseBroadcastData;
import com.qn.device.constant.QNUnit;

public final class UnitConverter {
    private UnitConverter() {
    }

    /**
     * Broadcast unit type (BaseBroadcastData's UNIT_TYPE_) to the SDK unit (QNUnit).
     */
    public static int toInternal(int unitType) {
        switch (unitType) {
            case BaseBroadcastData.UNIT_TYPE_LB:
                return QNUnit.WEIGHT_UNIT_LB;
            case BaseBroadcastData.UNIT_TYPE_JIN:
                return QNUnit.WEIGHT_UNIT_JIN;
            case BaseBroadcastData.UNIT_TYPE_ST:
                return QNUnit.WEIGHT_UNIT_ST;
            default:
                return QNUnit.WEIGHT_UNIT_KG;
        }
    }

    /**
     * The SDK unit a broadcast scale will be told to show: kg, lb, jin and st are shown as asked,
     * anything else as kg.
     */
    public static int toDevice(int unit) {
        switch (unit) {
            case QNUnit.WEIGHT_UNIT_LB:
            case QNUnit.WEIGHT_UNIT_JIN:
            case QNUnit.WEIGHT_UNIT_ST:
                return unit;
            default:
                return QNUnit.WEIGHT_UNIT_KG;
        }
    }
}
