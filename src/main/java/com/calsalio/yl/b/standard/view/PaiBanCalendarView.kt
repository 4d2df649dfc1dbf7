/*
 * Wraps a month CalendarView with a title, previous and next buttons, and a one-line summary of
 * the selected day's shifts. Data comes in through setPaiBanList, which rebuilds both the
 * calendar's scheme marks and paiBanMap, and through setShiftInfoList, which only supplies hours.
 * The calendar's listeners feed the shown month and the selected date back in. Every input and
 * every selection ends in showSelectedPaiBan. It looks the date up by the same Calendar.toString()
 * key used when the map was filled, so both sides must build the key the same way.
 */
package com.calsalio.yl.b.standard.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.calsalio.log.Logc
import com.calsalio.yl.b.standard.R
import com.calsalio.yl.b.standard.databinding.ViewPaibanCalendarBinding
import com.calsalio.yl.b.standard.model.PaiBanInfoBean
import com.calsalio.yl.b.standard.model.ShiftInfoBean

/**
 * 排班日历：月视图上以标记显示每天的班次，上/下月切换，选中某天时在下方显示当天班次及上下班时间。
 * The owner supplies the month's duty days with setPaiBanList and the shift types with
 * setShiftInfoList, and reloads them from onMonthChange when the shown month changes.
 */
class PaiBanCalendarView(
    private val curContext: Context,
    attrs: AttributeSet?
) : ConstraintLayout(curContext, attrs) {
    private val binding: ViewPaibanCalendarBinding =
        ViewPaibanCalendarBinding.inflate(LayoutInflater.from(curContext), this, true)

    /**
     * Called with the year and month (1-12) now shown, after each swipe or arrow tap.
     */
    var onMonthChange: ((year: Int, month: Int) -> Unit)? = null

    /**
     * The month the calendar shows; it starts on the current month.
     */
    var showYear: Int = binding.calendarView.curYear
        private set
    var showMonth: Int = binding.calendarView.curMonth
        private set

    /**
     * The selected date starts on today and changes only through onCalendarSelect, independently
     * of showYear and showMonth.
     */
    private var selectedYear = binding.calendarView.curYear
    private var selectedMonth = binding.calendarView.curMonth
    private var selectedDay = binding.calendarView.curDay

    /**
     * Duty days of the shown month keyed by the calendar's own date key (Calendar.toString()).
     */
    private val paiBanMap = mutableMapOf<String, PaiBanInfoBean>()

    /**
     * Defaults to empty, so before setShiftInfoList is called, shift names show without hours.
     */
    private var shiftInfoList: List<ShiftInfoBean> = emptyList()

    init {
        binding.ivPreMonth.setOnClickListener { binding.calendarView.scrollToPre() }
        binding.ivNextMonth.setOnClickListener { binding.calendarView.scrollToNext() }
        binding.calendarView.setOnMonthChangeListener(CalendarView.OnMonthChangeListener { year, month ->
            showYear = year
            showMonth = month
            showMonthTitle()
            // The title and showYear/showMonth are updated before the owner is told, so a callback
            // that reloads data already sees the new month.
            onMonthChange?.invoke(year, month)
        })
        binding.calendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: Calendar?) {
            }

            override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
                calendar ?: return
                selectedYear = calendar.year
                selectedMonth = calendar.month
                selectedDay = calendar.day
                showSelectedPaiBan()
            }
        })
        showMonthTitle()
        // Runs before any data arrives, so the first summary shows today with the no_pai_ban text.
        showSelectedPaiBan()
    }

    /**
     * Replaces the marked days. Each day is marked with its shifts' colours and names; a day whose
     * date or colour does not parse is left unmarked.
     */
    fun setPaiBanList(list: List<PaiBanInfoBean>?) {
        // The old entries are cleared first, so a null or empty list leaves no day marked and no
        // shifts shown.
        paiBanMap.clear()
        val schemeMap = mutableMapOf<String, Calendar>()
        list?.forEach { bean ->
            try {
                val calendar = bean.toCalendar
                // Both maps use the same key, so when two beans fall on the same date the later
                // one wins in both.
                schemeMap[calendar.toString()] = calendar
                paiBanMap[calendar.toString()] = bean
            } catch (e: IllegalArgumentException) {
                // NumberFormatException included: a bad year, month, day or colour string.
                Logc.e("skip duty day ${bean.year}-${bean.month}-${bean.day}: ${e.message}")
            }
        }
        binding.calendarView.setSchemeDate(schemeMap)
        showSelectedPaiBan()
    }

    /**
     * Shift types (name, start and end time) used to show the working hours of the selected day.
     */
    fun setShiftInfoList(list: List<ShiftInfoBean>?) {
        shiftInfoList = list ?: emptyList()
        showSelectedPaiBan()
    }

    private fun showMonthTitle() {
        binding.tvDateInfo.text =
            curContext.getString(R.string.format_year_month, showYear, showMonth)
    }

    /**
     * E.g. "5月6日 早班 08:00-16:00", several shifts separated by "；", or "5月6日 无排班".
     */
    private fun showSelectedPaiBan() {
        // The lookup relies on Calendar.toString() giving the same key for this bare date as for
        // the calendar that setPaiBanList stored for that day.
        val key = Calendar().apply {
            year = selectedYear
            month = selectedMonth
            day = selectedDay
        }.toString()
        // Shift names come from each entry's scheme. Null and empty names are dropped, so a day
        // holding only blank entries reads as no duty.
        val shifts = paiBanMap[key]?.list
            ?.mapNotNull { it.scheme }
            ?.filter { it.isNotEmpty() }
            ?: emptyList()
        val date = curContext.getString(R.string.format_month_day, selectedMonth, selectedDay)
        binding.tvPaiBanInfo.text = if (shifts.isEmpty()) {
            "$date ${curContext.getString(R.string.no_pai_ban)}"
        } else {
            "$date " + shifts.joinToString("；") { name ->
                // A shift type of the same name adds its hours; an unknown name shows alone.
                val shift = shiftInfoList.firstOrNull { it.shiftName == name }
                // When two shift types share a name, the first one in shiftInfoList supplies the
                // hours.
                if (shift == null) name else "$name ${shift.startTime}-${shift.endTime}"
            }
        }
    }
}
