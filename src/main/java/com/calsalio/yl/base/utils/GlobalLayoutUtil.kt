/*
 * Keeps an activity's content above the soft keyboard by resizing it by hand. The constructor
 * finds the view passed to setContentView and hooks a global layout listener on it. On each layout
 * pass the bottom of the visible frame is compared with the window height, and the content's
 * height is set either to the visible part or back to MATCH_PARENT. Construct it only after
 * setContentView, or there is no child to find.
 */
package com.calsalio.yl.base.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * 全屏（布局延伸到状态栏）页面弹出软键盘时，adjustResize不再生效，输入框会被键盘遮挡。
 * 这里监听全局布局变化，按可见区域的高度调整内容根布局的高度，让页面内容留在键盘之上。
 */
class GlobalLayoutUtil(activity: Activity) {

    private val childOfContent: View
    private val frameLayoutParams: FrameLayout.LayoutParams
    /**
     * Starts at 0, so the first layout pass always sizes the content.
     */
    private var usableHeightPrevious = 0

    init {
        val content = activity.findViewById<View>(android.R.id.content) as FrameLayout
        // The root view the activity set with setContentView.
        childOfContent = content.getChildAt(0)
        frameLayoutParams = childOfContent.layoutParams as FrameLayout.LayoutParams
        childOfContent.viewTreeObserver.addOnGlobalLayoutListener {
            possiblyResizeChildOfContent()
        }
    }

    private fun possiblyResizeChildOfContent() {
        val usableHeightNow = computeUsableHeight()
        // Resizing triggers another layout pass. The usable height is unchanged then, so this
        // check stops the resizing from repeating.
        if (usableHeightNow != usableHeightPrevious) {
            val usableHeightSansKeyboard = childOfContent.rootView.height
            val heightDifference = usableHeightSansKeyboard - usableHeightNow
            // A difference above a quarter of the screen means the keyboard is up, e.g. 2400px
            // screen and 1400px visible; smaller ones are the navigation bar.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                // This equals usableHeightNow, e.g. 1400 px for a 2400 px window with 1400 px
                // visible.
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference
            } else {
                // Keyboard hidden: the content fills the window again.
                frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT
            }
            childOfContent.requestLayout()
            usableHeightPrevious = usableHeightNow
        }
    }

    /**
     * The layout reaches under the status bar, so the usable height is the bottom of the visible
     * frame rather than its height.
     */
    private fun computeUsableHeight(): Int {
        val rect = Rect()
        childOfContent.getWindowVisibleDisplayFrame(rect)
        return rect.bottom
    }
}
