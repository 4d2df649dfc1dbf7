// Stands in for the scale SDK's internals (sdk.internal.core.util; no registry serves them): date
// checks for user birthdays.
package sdk.internal.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {
    private DateUtils() {
    }

    /**
     * Compares the day of the date with today: positive for an earlier day, 0 for today, negative
     * for a later day.
     */
    public static int compareWithToday(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        int byYear = Integer.compare(today.get(Calendar.YEAR), day.get(Calendar.YEAR));
        if (byYear != 0) {
            return byYear;
        }
        return Integer.compare(today.get(Calendar.DAY_OF_YEAR), day.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * yyyy-MM-dd; "null" for no date.
     */
    public static String format(Date date) {
        if (date == null) {
            return "null";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
