/*
 * Holds one day's schedule marks and converts them into a calendar-view day.
 */
package com.calsalio.yl.b.standard.model

import androidx.core.graphics.toColorInt
import java.io.Serializable

data class PaiBanInfoBean(
    var year: String? = null,//	年
    var month: String? = null,//月
    var day: String? = null,//日
    var list: List<PaiBanDetailBean>? = null,
) : Serializable {
    /**
     * Builds a new Calendar on each read; a null year, month or day becomes 0, and a non-numeric
     * string throws.
     */
    val toCalendar
        get(): com.haibin.calendarview.Calendar = com.haibin.calendarview.Calendar().apply {
            year = this@PaiBanInfoBean.year?.toInt() ?: 0
            month = this@PaiBanInfoBean.month?.toInt() ?: 0
            day = this@PaiBanInfoBean.day?.toInt() ?: 0
            list?.forEach {
                // A null color gives scheme color 0.
                addScheme(it.schemeColor?.toColorInt() ?: 0, it.scheme)
            }
        }

}
