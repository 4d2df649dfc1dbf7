/*
 * Formats measurement values to one decimal place. BigDecimal.valueOf goes through
 * Double.toString, so 5.05 is rounded from its decimal text rather than from its slightly smaller
 * binary value, which is why HALF_UP gives 5.1.
 */
package com.meltezo.bioland.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 测量值格式化
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * 保留一位小数，四舍五入，例如 5.05 得到 "5.1"，5.0 得到 "5.0"。
     */
    public static String formatTo1(double value) {
        return BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 保留一位小数，多余位数直接舍去，例如 37.56 得到 "37.5"。
     */
    public static String formatTo1ROUNDDOWN(double value) {
        return BigDecimal.valueOf(value).setScale(1, RoundingMode.DOWN).toPlainString();
    }
}
