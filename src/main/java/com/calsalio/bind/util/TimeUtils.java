/*
 * Reports the device's current offset from GMT as whole minutes in a string.
 */
package com.calsalio.bind.util;

import java.util.TimeZone;

/**
 * <p>描述：时间工具类</p>
 */
public class TimeUtils {

    /**
     * The phone's offset from GMT in minutes, daylight saving included, as the bind calls send it
     * in "timeZone": "480" in China, "-300" in New York in winter, "330" in India.
     */
    public static String getTimeZoneDiff() {
        TimeZone zone = TimeZone.getDefault();
        // getOffset gives milliseconds at this instant, e.g. 28,800,000 / 60,000 = 480 and
        // -18,000,000 / 60,000 = -300.
        int offsetMinutes = zone.getOffset(System.currentTimeMillis()) / (60 * 1000);
        return String.valueOf(offsetMinutes);
    }
}
