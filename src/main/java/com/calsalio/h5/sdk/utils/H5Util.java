/*
 * Validation helpers for string values: whole numbers are checked with Integer.parseInt, and
 * colors with a fixed pattern or the literal "0".
 */
package com.calsalio.h5.sdk.utils;

import java.util.regex.Pattern;

/**
 * Checks on values H5 pages and the version server send.
 */
public class H5Util {

    /**
     * "#RRGGBB" or "#RRGGBBAA" (H5 puts the alpha last).
     */
    private static final Pattern COLOR = Pattern.compile("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$");

    /**
     * @return true for a whole number that fits in an int, e.g. "12" or "-3"; false for null,
     * "", "1.2" or "11e"
     */
    public static boolean isInteger(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        try {
            // parseInt accepts a leading sign, so "+5" passes, while "2147483648" overflows int
            // and fails.
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * @return true for a color H5 may send: "#RRGGBB", "#RRGGBBAA", or "0" which stands for the
     * default title color
     */
    public static boolean isColor(String value) {
        if (value == null) {
            return false;
        }
        // Hex digits match in either case. Three-digit "#fff" and seven-digit values are rejected.
        return "0".equals(value) || COLOR.matcher(value).matches();
    }
}
