/*
 * Produces the time values sent along with mattress readings: the phone's current UTC offset
 * rounded to whole hours, and the present UTC time as text.
 */
package com.calsalio.mattressh5devs.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time values sent with the mattress readings.
 */
public class TimeUtil {

    /**
     * @return the phone's offset from UTC in whole hours at this moment (daylight saving included),
     * e.g. 8 for China
     */
    public static int getTimeZone() {
        int offsetMillis = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        // Math.round on float hours: +8h gives 8, +5:30 gives 6 (5.5 rounds up), and −3:30 gives
        // −3, because ties round toward positive infinity.
        return Math.round(offsetMillis / 3600000f);
    }

    /**
     * @return the current UTC time as "yyyy-MM-dd HH:mm:ss"
     */
    public static String getCurUtcDateTimeString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // The UTC zone must be set before formatting; otherwise the phone's local time would be
        // printed.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
