/*
 * Small helpers that convert dp values to pixels with the context's display metrics and format the
 * current time with the shared pattern.
 */
package com.calsalio.yl.base.utils

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import java.text.SimpleDateFormat
import java.util.Date

fun Float.dp(context: Context): Float {
    // applyDimension scales by the screen density, so 2f on a density-3.0 screen returns 6f
    // pixels.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this,
        context.resources.displayMetrics
    )
}

fun Int.dp(context: Context): Float {
    return this.toFloat().dp(context)
}

// 设置 通用时间显示格式
const val timeFormat = "yyyy-MM-dd HH:mm:ss"

@SuppressLint("SimpleDateFormat")
fun getCurTime(): String {
    // A new formatter is built on each call, using the default locale and the timeFormat pattern.
    val formatter = SimpleDateFormat(timeFormat)
    val curDate = Date(System.currentTimeMillis())
    return formatter.format(curDate)
}
