/*
 * Converts doubles to ints by decimal rounding rather than by truncation.
 */
package app.scale.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number conversions for the scale calibration code.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    /**
     * Rounds to the nearest int, halves away from zero: 502.5 gives 503 and -0.5 gives -1. The
     * decimal is taken from the printed form of the double, so 2.675 counts as exactly 2.675.
     */
    public static int toInt(double value) {
        // NaN and the infinities print as words, so the BigDecimal constructor throws
        // NumberFormatException for them.
        return new BigDecimal(String.valueOf(value)).setScale(0, RoundingMode.HALF_UP).intValue();
    }
}
