// Stands in for the scale SDK's internals (sdk.internal.core.util; no registry serves them): shows a
// weight in a scale unit.
package sdk.internal.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import sdk.internal.core.manager.UnitConverter;

public final class UnitFormatter {
    private static final double KG_TO_LB = 2.2046226218;
    private static final int LB_PER_STONE = 14;

    private UnitFormatter() {
    }

    /**
     * The weight with one decimal (half up) and its unit: "65.3kg", "144.0lb", "130.6jin"; stones
     * as "10st4.0lb". Unknown unit codes give kg.
     */
    public static String format(double weightKg, int scaleUnit) {
        switch (scaleUnit) {
            case UnitConverter.SCALE_UNIT_LB:
                return oneDecimal(weightKg * KG_TO_LB) + "lb";
            case UnitConverter.SCALE_UNIT_JIN:
                return oneDecimal(weightKg * 2) + "jin";
            case UnitConverter.SCALE_UNIT_ST: {
                BigDecimal pounds = new BigDecimal(String.valueOf(weightKg * KG_TO_LB))
                        .setScale(1, RoundingMode.HALF_UP);
                BigDecimal[] parts = pounds.divideAndRemainder(BigDecimal.valueOf(LB_PER_STONE));
                return parts[0].intValue() + "st" + parts[1].setScale(1, RoundingMode.HALF_UP).toPlainString() + "lb";
            }
            default:
                return oneDecimal(weightKg) + "kg";
        }
    }

    private static String oneDecimal(double value) {
        return new BigDecimal(String.valueOf(value)).setScale(1, RoundingMode.HALF_UP).toPlainString();
    }
}
