/*
 * Reads two system values: a running process's name by pid, and the navigation bar height from the
 * platform dimen resource.
 */
package com.calsalio.yl.b.standard.utils

import android.app.ActivityManager
import android.content.Context

object SystemUtils {
    /***
     * 根據pid獲取processName
     */
    fun getProcessName(cxt: Context, pid: Int): String? {
        val am = cxt.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Returns null when the process list is unavailable or when no entry has the given pid.
        val runningApps = am.runningAppProcesses ?: return null
        for (procInfo in runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName
            }
        }
        return null
    }

    fun getNavigatorBarHeight(context: Context): Int {
        val resourceId =
            context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return context.resources.getDimensionPixelSize(resourceId)
    }
}
