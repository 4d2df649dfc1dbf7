/*
 * Date picker built on the three-wheel dialog: wheel one lists years, wheel two months and wheel
 * three days. A year's index equals the year, and month and day indexes are one less than their
 * values. initData fills the wheels and selects today. onChanged rebuilds the month and day
 * adapters so the day count follows the chosen month, and when the year or month wheel lands on
 * the current year or month the lists stop at today. Confirm reports the wheel positions to the
 * callback and dismisses the dialog.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.calsalio.ui.sdk.wheelview.OnWheelChangedListener;
import com.calsalio.ui.sdk.wheelview.SimpleWheelViewAdapter;
import com.calsalio.ui.sdk.wheelview.WheelView;
import com.calsalio.ui.sdk.wheelview.WheelViewAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CommonDateDialog extends BaseWheelViewDialog implements OnWheelChangedListener {
    /**
     * Offset added to a year index to get the year; at zero the index is the year itself.
     */
    private final int YEAR_MIN = 0;
    private Calendar calendar;

    private SimpleWheelViewAdapter dayWheelAdapter;
    private WheelViewAdapter mouthAdapter;

    private onDateSelectCallBack onDateSelectCallBack;
    /**
     * These record the last values passed to setYear, setMonth or setDay for the getters;
     * scrolling does not update them. Their -1 initializers run after the base constructor
     * returns, so the values that initData sets are reset to -1 until a setter is called later.
     */
    private int originYear = -1;
    private int originMouth = -1;
    private int originDay = -1;

    public CommonDateDialog(Context context) {
        super(context);
    }

    public CommonDateDialog(Context context, int year, int mouth, int day) {
        super(context);
        setDate(year, mouth, day);
    }

    /**
     * Returns this so calls can be chained; a month or day below 1, or a negative year, throws
     * IllegalArgumentException from the setters.
     */
    public CommonDateDialog setDate(int year, int mouth, int day) {
        setYear(year);
        setMonth(mouth);
        setDay(day);
        return CommonDateDialog.this;
    }

    public CommonDateDialog(Context context, boolean setGradient) {
        super(context, setGradient);
    }

    public CommonDateDialog(Context context, boolean setGradient, String itemColor) {
        super(context, setGradient, itemColor);
    }

    public CommonDateDialog(Context context, boolean setGradient, String itemColor, int backgroundRes) {
        super(context, setGradient, itemColor, backgroundRes);
    }

    @Override
    protected void initData() {
        // 初始化日历实例
        calendar = Calendar.getInstance();
        // This first day adapter is sized from the wheels' starting positions; it is rebuilt below
        // once the year and month point at today.
        calendar.setTime(new Date());
        // 初始化年份
        wheelView1.setViewAdapter(new SimpleWheelViewAdapter(getContext(), wheelView1, getYears(), mItemColor));
        // 初始化月份
        mouthAdapter = new SimpleWheelViewAdapter(getContext(), wheelView2, getDataArray(12), mItemColor);
        // 初始化天数
        dayWheelAdapter = new SimpleWheelViewAdapter(getContext(), wheelView3, getDataArray(getDaysCount()), mItemColor);
        wheelView2.setViewAdapter(mouthAdapter);
        wheelView3.setViewAdapter(dayWheelAdapter);

        wheelViewText1.setText(R.string.common_time_year);
        wheelViewText2.setText(R.string.common_time_month);
        wheelViewText3.setText(R.string.common_time_day);
        if (!TextUtils.isEmpty(mItemColor)) {
        	wheelViewText1.setTextColor(Color.parseColor(mItemColor));
        	wheelViewText2.setTextColor(Color.parseColor(mItemColor));
        	wheelViewText3.setTextColor(Color.parseColor(mItemColor));
        }
        titleView.setText("");

        calendar.setTime(new Date());
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        setYear(calendar.get(Calendar.YEAR));
        setMonth(calendar.get(Calendar.MONTH) + 1);
        // Rebuilt after year and month select the current month so the day count matches it, for
        // example 29 items for February of a leap year, before today's day is selected.
        dayWheelAdapter = new SimpleWheelViewAdapter(getContext(), wheelView3, getDataArray(getDaysCount()), mItemColor);
        wheelView3.setViewAdapter(dayWheelAdapter);
        setDay(today);

        // 注册监听
        wheelView1.addChangingListener(this);
        // Registered only after the initial selection, so the setup in initData cannot trigger
        // onChanged.
        wheelView2.addChangingListener(this);
        wheelView3.addChangingListener(this);

    }

    @Override
    protected void onCancelClick() {
        dismiss();
    }

    @Override
    protected void onConfirmClick() {
        if (onDateSelectCallBack != null) {
            // Indexes map back to values: the year index plus YEAR_MIN, and the month and day
            // indexes plus one; indexes 2000, 1, 28 report year 2000, month 2, day 29.
            onDateSelectCallBack.onDateSelect(wheelView1.getCurrentItem() + YEAR_MIN, wheelView2.getCurrentItem() + 1, wheelView3.getCurrentItem() + 1);
        }
        dismiss();
    }

    @Override
    protected void onEveryDayClick() {
        if (onDateSelectCallBack != null) {
            everyDayView.setSelected(!everyDayView.isSelected());
            onDateSelectCallBack.onDateEveryDayClick(everyDayView.isSelected());
        }
    }

    @Override
    protected void onRepeatClick() {
        if (onDateSelectCallBack != null) {
            repeatView.setSelected(!repeatView.isSelected());
            onDateSelectCallBack.onDateRepeatClick(repeatView.isSelected());
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        int selectIndexYear = wheelView1.getCurrentItem() + YEAR_MIN;
        // For the year wheel in the current year, months are cut to the current month and days to
        // today, both are selected, and the method returns. In any other year the full twelve
        // months are restored and control falls through to the day rebuild below.
        if (wheel == wheelView1) {
            calendar.setTime(new Date());
            // 改变了年份
            if (selectIndexYear == calendar.get(Calendar.YEAR)) {
                // 当前选择的就是当前年，月份需要修改
                mouthAdapter = new SimpleWheelViewAdapter(getContext(), wheelView2, getDataArray(calendar.get(Calendar.MONTH) + 1), mItemColor);
                wheelView2.setViewAdapter(mouthAdapter);
                wheelView2.setCurrentItem(calendar.get(Calendar.MONTH));
                if (wheelView2.getCurrentItem() == calendar.get(Calendar.MONTH)) {
                    dayWheelAdapter = new SimpleWheelViewAdapter(getContext(), wheelView3, getDataArray(calendar.get(Calendar.DAY_OF_MONTH)), mItemColor);
                    wheelView3.setViewAdapter(dayWheelAdapter);
                    wheelView3.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
                }
                return;
            } else {
                // 需要重新初始化月份
                mouthAdapter = new SimpleWheelViewAdapter(getContext(), wheelView2, getDataArray(12), mItemColor);
                wheelView2.setViewAdapter(mouthAdapter);
            }
        }
        // For the month wheel, newValue is the zero-based month compared with Calendar.MONTH. In
        // the current month of the current year, days stop at today and today is selected.
        // Otherwise the full month is listed and the old day index is clamped, so index 30 in a
        // 30-day month becomes 29.
        if (wheel == wheelView2) {
            // 改变了月份，需要检查是否超过了现在的月份
            calendar.setTime(new Date());

            if (newValue == calendar.get(Calendar.MONTH)
                    && selectIndexYear == calendar.get(Calendar.YEAR)) {
                // 如果选择的时间就是现在的月份
                dayWheelAdapter = new SimpleWheelViewAdapter(getContext(), wheelView3, getDataArray(calendar.get(Calendar.DAY_OF_MONTH)), mItemColor);
                wheelView3.setViewAdapter(dayWheelAdapter);
                wheelView3.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
            } else {
                // 正常滑动，直接设置day
                dayWheelAdapter = new SimpleWheelViewAdapter(getContext(), wheelView3, getDataArray(getDaysCount()), mItemColor);
                wheelView3.setViewAdapter(dayWheelAdapter);
                wheelView3.setCurrentItem(wheelView3.getCurrentItem() > getDaysCount() - 1 ? getDaysCount() - 1 : wheelView3.getCurrentItem());
            }
            return;
        }
        // Reached only by a year change outside the current year, since changes to the day wheel
        // match no branch. It rebuilds the days, keeping the old index or moving to the last day;
        // index 28 in February of a non-leap year becomes 27.
        if (wheel == wheelView1 || wheel == wheelView2) {
            int selectIndex = wheelView3.getCurrentItem();
            dayWheelAdapter = new SimpleWheelViewAdapter(getContext(), wheelView3, getDataArray(getDaysCount()), mItemColor);
            wheelView3.setViewAdapter(dayWheelAdapter);
            if (selectIndex < dayWheelAdapter.getItemsCount()) {
                wheelView3.setCurrentItem(selectIndex);
            } else {
                wheelView3.setCurrentItem(dayWheelAdapter.getItemsCount() - 1);
            }
        }
    }

    public void setOnDateSelectCallBack(onDateSelectCallBack callBack) {
        this.onDateSelectCallBack = callBack;
    }

    public void setYear(int year) {
        // At offset zero this rejects negative years, which have no wheel index.
        if ((year + YEAR_MIN >= 0))
            wheelView1.setCurrentItem(year + YEAR_MIN);
        else
            throw new IllegalArgumentException("illeagal year");
        originYear = year + YEAR_MIN;
    }

    public void setMonth(int month) {
        if ((month - 1) >= 0)
            wheelView2.setCurrentItem(month - 1);
        else
            throw new IllegalArgumentException("illeagal mouth");
        originMouth = month;
    }

    public void setDay(int day) {
        if ((day - 1) >= 0)
            wheelView3.setCurrentItem(day - 1);
        else
            throw new IllegalArgumentException("illeagal day");
        originDay = day;
    }

    private List<String> getYears() {
        calendar.setTime(new Date());
        int thisYear = calendar.get(Calendar.YEAR);

        List<String> yearList = new ArrayList<>();
        // Builds thisYear + 1 labels, one per year starting at YEAR_MIN; at offset zero, label i
        // is just i.
        for (int i = YEAR_MIN; i <= (thisYear + YEAR_MIN); i++) {
            yearList.add(String.valueOf(i + YEAR_MIN));
        }
        return yearList;
    }

    private List<String> getDataArray(int size) {
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            strings.add(String.valueOf(i + 1));
        }
        return strings;
    }

    /**
     * Gets the length of the selected month by moving to day 1 of the next month and stepping back
     * one day; it overwrites the shared calendar. The month index is zero-based like
     * Calendar.MONTH, so index + 1 is the next month. Index 1 goes to day 1 of month index 2, then
     * back to February's last day, which is 28 in a non-leap year.
     */
    private int getDaysCount() {
        calendar.setTime(new Date());
        calendar.set(Calendar.YEAR, wheelView1.getCurrentItem() + YEAR_MIN);
        calendar.set(Calendar.MONTH, wheelView2.getCurrentItem() + 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1); //设置为1号,当前日期既为本月第一天

        calendar.add(Calendar.DAY_OF_MONTH, -1);//得天数的最后一天
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getYear() {
        return originYear;
    }

    public int getMouth() {
        return originMouth;
    }

    public int getDay() {
        return originDay;
    }

    /**
     * Receiver set through setOnDateSelectCallBack; confirm passes a one-based month and day, and
     * the toggles pass the row's new selected state.
     */
    public interface onDateSelectCallBack {
        void onDateSelect(int year, int month, int day);

        void onDateRepeatClick(boolean isRepeat);

        void onDateEveryDayClick(boolean isEveryday);
    }
}
