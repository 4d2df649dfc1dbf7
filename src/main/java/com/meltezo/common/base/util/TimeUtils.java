/*
 * Formats the current Unix time in whole seconds as a decimal string, zero-padded to ten digits.
 */
package com.meltezo.common.base.util;

import java.util.Locale;

/**
 * Description : 时间处理相关
 */

public class TimeUtils {

    public static String getTenTimeStamp() {
        long timeStampSecond = System.currentTimeMillis() / 1000;
        return String.format(Locale.US, "%010d", timeStampSecond);
    }
}
