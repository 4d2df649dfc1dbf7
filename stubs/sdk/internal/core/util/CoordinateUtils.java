// Stands in for the scale SDK's internals (sdk.internal.core.util; no registry serves them): checks
// and normalises the decimal-degree coordinates sent to bow scales.
package sdk.internal.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

public final class CoordinateUtils {
    private static final Pattern DECIMAL = Pattern.compile("^-?\\d{1,3}(\\.\\d+)?$");

    private CoordinateUtils() {
    }

    /**
     * A plain decimal number of degrees between -180 and 180, such as "113.9" or "-22.54".
     */
    public static boolean isValid(String coordinate) {
        if (coordinate == null || !DECIMAL.matcher(coordinate.trim()).matches()) {
            return false;
        }
        double value = Double.parseDouble(coordinate.trim());
        return value >= -180 && value <= 180;
    }

    /**
     * The coordinate with exactly six decimals, rounded half up: "113.9" gives "113.900000".
     */
    public static String format(String coordinate) {
        return new BigDecimal(coordinate.trim()).setScale(6, RoundingMode.HALF_UP).toPlainString();
    }
}
