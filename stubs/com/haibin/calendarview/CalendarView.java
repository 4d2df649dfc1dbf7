// Stands in for the CalendarView widget (com.haibin.calendarview.CalendarView; no registry serves the
// library): a month grid (a week bar Sunday to Saturday, then six weeks of day cells, the days of the
// months around shown pale) that marks today and the chosen day and shows each day's schemes (marks)
// in their colours. It tells its listeners of the chosen day and of month changes as the library
// does: a tapped day comes with isClick true; moving to another month chooses today when the month
// holds it, else its first day, and reports it with isClick false. Dates run from 1971-01-01 to
// 2055-12-31, the library's default range.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarView extends LinearLayout {

    /** Told of the chosen day. */
    public interface OnCalendarSelectListener {
        /** A day outside the calendar's range was tapped; it is not chosen. */
        void onCalendarOutOfRange(Calendar calendar);

        /** @param isClick true when the user tapped the day, false when it was chosen by a move */
        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    /** Told when the calendar shows another month (month 1-12). */
    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int ROWS = 6;
    private static final int MIN_YEAR = 1971;
    private static final int MAX_YEAR = 2055;

    private static final int TEXT_COLOR = 0xFF333333;
    private static final int OTHER_MONTH_TEXT_COLOR = 0xFFCCCCCC;
    private static final int ACCENT_COLOR = 0xFF3D8BF2;
    private static final int WEEK_TEXT_COLOR = 0xFF666666;

    private final TextView[] cells = new TextView[ROWS * 7];
    private final Calendar[] cellDays = new Calendar[ROWS * 7];
    private final Map<String, Calendar> schemeDates = new HashMap<>();

    private int shownYear;
    private int shownMonth;
    private Calendar selected;
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        buildViews();
        Calendar today = today();
        shownYear = today.getYear();
        shownMonth = today.getMonth();
        selected = today;
        refresh();
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Unlike the library's widget, which swipes between months in a pager and can also show a week
     * view, this stub builds one fixed grid, so the month changes only through scrollToNext,
     * scrollToPre or a tap on a pale day of a neighbouring month.
     */
    private void buildViews() {
        LinearLayout weekBar = new LinearLayout(getContext());
        weekBar.setOrientation(HORIZONTAL);
        for (String name : WEEK_NAMES) {
            TextView week = new TextView(getContext());
            week.setText(name);
            week.setGravity(Gravity.CENTER);
            week.setTextSize(13);
            week.setTextColor(WEEK_TEXT_COLOR);
            weekBar.addView(week, new LayoutParams(0, dp(36), 1));
        }
        addView(weekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int row = 0; row < ROWS; row++) {
            LinearLayout line = new LinearLayout(getContext());
            line.setOrientation(HORIZONTAL);
            for (int col = 0; col < 7; col++) {
                final int index = row * 7 + col;
                TextView cell = new TextView(getContext());
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(15);
                cell.setOnClickListener(v -> onDayClick(index));
                cells[index] = cell;
                LayoutParams params = new LayoutParams(0, dp(52), 1);
                params.setMargins(dp(2), dp(2), dp(2), dp(2));
                line.addView(cell, params);
            }
            addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    // ---- listeners ----

    /**
     * Sets the listener of the chosen day. As in the library, it is told the day chosen now
     * (isClick false) once the view's queue runs.
     */
    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
        if (listener == null || !isInRange(selected)) {
            return;
        }
        post(() -> {
            if (selectListener == listener) {
                listener.onCalendarSelect(withScheme(selected), false);
            }
        });
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    // ---- today and the chosen day ----

    public int getCurYear() {
        return today().getYear();
    }

    public int getCurMonth() {
        return today().getMonth();
    }

    public int getCurDay() {
        return today().getDay();
    }

    // ---- moving ----

    /** Shows the next month. */
    public void scrollToNext() {
        int year = shownMonth == 12 ? shownYear + 1 : shownYear;
        int month = shownMonth == 12 ? 1 : shownMonth + 1;
        if (year <= MAX_YEAR) {
            showMonth(year, month);
        }
    }

    /** Shows the month before. */
    public void scrollToPre() {
        int year = shownMonth == 1 ? shownYear - 1 : shownYear;
        int month = shownMonth == 1 ? 12 : shownMonth - 1;
        if (year >= MIN_YEAR) {
            showMonth(year, month);
        }
    }

    // ---- schemes ----

    /** Replaces all marks; keys are the days' toString() (yyyyMMdd). */
    public void setSchemeDate(Map<String, Calendar> dates) {
        schemeDates.clear();
        if (dates != null) {
            schemeDates.putAll(dates);
        }
        refresh();
    }

    // ---- inside ----

    private void onDayClick(int index) {
        Calendar day = cellDays[index];
        if (day == null) {
            return;
        }
        if (!isInRange(day)) {
            if (selectListener != null) {
                selectListener.onCalendarOutOfRange(withScheme(day));
            }
            return;
        }
        if (day.getYear() != shownYear || day.getMonth() != shownMonth) {
            // A day of the month before or after: that month is shown with the day chosen.
            shownYear = day.getYear();
            shownMonth = day.getMonth();
            selected = day.copy();
            refresh();
            if (monthChangeListener != null) {
                monthChangeListener.onMonthChange(shownYear, shownMonth);
            }
        } else {
            selected = day.copy();
            refresh();
        }
        if (selectListener != null) {
            selectListener.onCalendarSelect(withScheme(selected), true);
        }
    }

    /**
     * Shows another month. The chosen day becomes today if the month holds it, else the month's
     * first day; listeners hear of the month and of the day (isClick false).
     */
    private void showMonth(int year, int month) {
        shownYear = year;
        shownMonth = month;
        Calendar today = today();
        selected = today.getYear() == year && today.getMonth() == month ? today : day(year, month, 1);
        refresh();
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
        if (selectListener != null) {
            selectListener.onCalendarSelect(withScheme(selected), false);
        }
    }

    private void refresh() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth - 1, 1);
        // The grid starts on the Sunday on or before the 1st.
        c.add(java.util.Calendar.DAY_OF_MONTH, -(c.get(java.util.Calendar.DAY_OF_WEEK) - 1));
        Calendar today = today();
        for (int i = 0; i < cells.length; i++) {
            Calendar day = day(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                    c.get(java.util.Calendar.DAY_OF_MONTH));
            day.setCurrentMonth(day.getYear() == shownYear && day.getMonth() == shownMonth);
            day.setCurrentDay(day.equals(today));
            day.mergeScheme(schemeDates.get(day.toString()));
            cellDays[i] = day;
            draw(cells[i], day, day.equals(selected));
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
    }

    private void draw(TextView cell, Calendar day, boolean isSelected) {
        // A cell here shows only the day number and its scheme texts, whereas the library's
        // default month view also draws the lunar date under the number.
        SpannableStringBuilder text = new SpannableStringBuilder(String.valueOf(day.getDay()));
        List<Calendar.Scheme> schemes = day.getSchemes();
        if (schemes != null) {
            for (Calendar.Scheme scheme : schemes) {
                appendMark(text, scheme.getScheme(), scheme.getShcemeColor(), isSelected);
            }
        }
        cell.setText(text);
        int color = day.isCurrentMonth() ? TEXT_COLOR : OTHER_MONTH_TEXT_COLOR;
        if (isSelected) {
            color = Color.WHITE;
        } else if (day.isCurrentDay()) {
            color = ACCENT_COLOR;
        }
        cell.setTextColor(color);
        cell.setTypeface(null, day.isCurrentDay() ? Typeface.BOLD : Typeface.NORMAL);
        cell.setSelected(isSelected);
        if (isSelected) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(ACCENT_COLOR);
            background.setCornerRadius(dp(8));
            cell.setBackground(background);
        } else {
            cell.setBackground(null);
        }
    }

    private static void appendMark(SpannableStringBuilder text, String mark, int color, boolean onSelected) {
        if (TextUtils.isEmpty(mark)) {
            return;
        }
        text.append('\n');
        int start = text.length();
        text.append(mark);
        int shown = onSelected || color == 0 ? (onSelected ? Color.WHITE : TEXT_COLOR) : color;
        text.setSpan(new ForegroundColorSpan(shown), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new RelativeSizeSpan(0.7f), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private Calendar withScheme(Calendar day) {
        Calendar copy = day.copy();
        copy.setCurrentMonth(day.getYear() == shownYear && day.getMonth() == shownMonth);
        copy.setCurrentDay(day.equals(today()));
        copy.mergeScheme(schemeDates.get(day.toString()));
        return copy;
    }

    private static boolean isInRange(Calendar day) {
        return day.getYear() >= MIN_YEAR && day.getYear() <= MAX_YEAR;
    }

    private static Calendar day(int year, int month, int dayOfMonth) {
        Calendar day = new Calendar();
        day.setYear(year);
        day.setMonth(month);
        day.setDay(dayOfMonth);
        return day;
    }

    private static Calendar today() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        Calendar today = day(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
        today.setCurrentDay(true);
        return today;
    }
}
