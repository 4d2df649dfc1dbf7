// Stands in for CalendarView's day bean (com.haibin.calendarview.Calendar; no registry serves the
// library): a date (year, month 1-12, day) with the marks ("schemes") shown on it. toString() is the
// yyyyMMdd key CalendarView.setSchemeDate looks dates up by.
package com.haibin.calendarview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This stub keeps only the date, the two month/today flags and the scheme list; the library's
 * Calendar also carries further fields such as the lunar text, the weekday and a single scheme
 * string with its colour, none of which exist here.
 */
public final class Calendar implements Serializable {
    private static final long serialVersionUID = 141315161718191143L;

    private int year;
    /** 1 to 12. */
    private int month;
    private int day;
    private boolean currentMonth;
    private boolean currentDay;
    private List<Scheme> schemes;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /** Whether the day belongs to the month the calendar shows. */
    public boolean isCurrentMonth() {
        return currentMonth;
    }

    void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }

    /** Whether the day is today. */
    public boolean isCurrentDay() {
        return currentDay;
    }

    void setCurrentDay(boolean currentDay) {
        this.currentDay = currentDay;
    }

    public List<Scheme> getSchemes() {
        return schemes;
    }

    /** Adds a mark: its text and the colour it is shown in. */
    public void addScheme(int schemeColor, String scheme) {
        if (schemes == null) {
            schemes = new ArrayList<>();
        }
        schemes.add(new Scheme(schemeColor, scheme));
    }

    /** Takes the marks of the same date from the given day; none when it is null. */
    void mergeScheme(Calendar from) {
        schemes = from == null || from.schemes == null ? null : new ArrayList<>(from.schemes);
    }

    Calendar copy() {
        Calendar c = new Calendar();
        c.year = year;
        c.month = month;
        c.day = day;
        c.currentMonth = currentMonth;
        c.currentDay = currentDay;
        c.mergeScheme(this);
        return c;
    }

    private int key() {
        return year * 10000 + month * 100 + day;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Calendar)) {
            return false;
        }
        Calendar other = (Calendar) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return key();
    }

    /** yyyyMMdd, e.g. 20240305. */
    @Override
    public String toString() {
        return year + (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
    }

    /** One mark on a day. */
    public static final class Scheme implements Serializable {
        private int shcemeColor;
        private String scheme;

        public Scheme(int shcemeColor, String scheme) {
            this.shcemeColor = shcemeColor;
            this.scheme = scheme;
        }

        /** The mark's colour (the library spells it this way). */
        public int getShcemeColor() {
            return shcemeColor;
        }

        public String getScheme() {
            return scheme;
        }
    }
}
