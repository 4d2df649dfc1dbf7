/*
 * Null-safe string tests; each method handles null before touching the string, so none of them
 * throws. For example, "  " is blank but not empty, and "12a" fails isNumeric at its third
 * character.
 */
package com.calsalio.basic.utils;

/**
 * <p>描述：字符串判断工具</p>
 */
public class StringUtils {

    /**
     * null、空串或只含空白字符时为true
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * null或长度为0时为true（空白字符不算空）
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 非空且全部为数字0-9时为true
     */
    public static boolean isNumeric(String str) {
        if (isNullOrEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
