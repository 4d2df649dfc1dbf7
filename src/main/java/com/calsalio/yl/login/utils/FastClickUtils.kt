/*
 * Click debouncing shared by all callers through one timestamp.
 */
package com.calsalio.yl.login.utils

object FastClickUtils {

    private var lastClickTime = 0L
    private const val MIN_CLICK_DELAY_TIME = 1000L

    /**
     * 判断能否点击
     */
    val isClickAvailable: Boolean
        get() {
            var flag = false
            val curClickTime = System.currentTimeMillis()
            if (curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
                flag = true
            }
            // The timestamp updates even on a rejected click. Reads at 0, 600 and 1200 ms give
            // false for the last one, since 1200 - 600 < 1000.
            lastClickTime = curClickTime
            return flag
        }
}
