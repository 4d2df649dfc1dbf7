/*
 * Supplies time values for log records: the current epoch time in milliseconds, as a number or as
 * its decimal string, and the local wall-clock time formatted down to the millisecond.
 */
package com.calsalio.log.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 类说明：日志时间
 */
public class HetLogDateUtil {

    /**
     * 当前 UTC 时间戳，毫秒
     */
    public static long getUTCTimestampLong() {
        return System.currentTimeMillis();
    }

    /**
     * 当前 UTC 时间戳，毫秒，字符串形式
     */
    public static String getUTCTimestamp() {
        return String.valueOf(getUTCTimestampLong());
    }

    /**
     * 当前本地时间，精确到毫秒，用于日志行的前缀
     */
    public static String getCurrentTime() {
        // SimpleDateFormat is not thread-safe, so a fresh instance is built on each call rather
        // than shared between threads writing log lines.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
    }
}
