/*
 * Click listener that drops taps arriving too soon after the last accepted one, and forwards
 * accepted taps to onNoContinueClick.
 */
package com.calsalio.yl.base.utils

import android.view.View
import java.util.Calendar

abstract class NoContinueClickListener: View.OnClickListener {
    constructor(internalTime: Long? = null) {
        minClickDelayTime = internalTime ?: 1000L
    }
    private var lastClickTime = 0.toLong()
    private var minClickDelayTime: Long = 0
    override fun onClick(v: View) {
        val currentTime: Long = Calendar.getInstance().timeInMillis
        // The interval must be strictly greater. With the default 1000 ms, a tap exactly 1000 ms
        // later is ignored.
        if (currentTime - lastClickTime > minClickDelayTime) {
            lastClickTime = currentTime
            onNoContinueClick(v)
        }
    }

    protected abstract fun onNoContinueClick(v: View?)
}
