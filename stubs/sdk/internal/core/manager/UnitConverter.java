// Stands in for the scale SDK's internals (sdk.internal.core.manager; no registry serves them): SDK
// units to the unit codes Bluetooth scales take.
package sdk.internal.core.manager;

import com.qn.device.constant.QNUnit;

public final class UnitConverter {
    public static final int SCALE_UNIT_KG = 1;
    public static final int SCALE_UNIT_LB = 2;
    public static final int SCALE_UNIT_JIN = 4;
    public static final int SCALE_UNIT_ST = 8;

    private UnitConverter() {
    }

    /**
     * SDK unit (QNUnit) to the scale's unit code; unknown units give kg.
     */
    public static int toScaleUnit(int unit) {
        switch (unit) {
            case QNUnit.WEIGHT_UNIT_LB:
                return SCALE_UNIT_LB;
            case QNUnit.WEIGHT_UNIT_JIN:
                return SCALE_UNIT_JIN;
            case QNUnit.WEIGHT_UNIT_ST:
                return SCALE_UNIT_ST;
            default:
                return SCALE_UNIT_KG;
        }
    }
}
