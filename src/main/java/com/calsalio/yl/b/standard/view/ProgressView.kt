/*
 * Draws a horizontal pill-shaped bar: a track across the full width, and over it a fill whose
 * width is curProcess percent of the space inside the padding. Both paints and the rectangle are
 * created once and reused, so onDraw allocates nothing. Setting curProcess stores the clamped
 * value and asks for a redraw.
 */
package com.calsalio.yl.b.standard.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.calsalio.yl.b.standard.R

/**
 * 任务完成进度条：圆角横条，底色为轨道，前景按 curProcess（0-100）填充。
 */
class ProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.progress_track)
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.color_327EFF)
    }

    private val rect = RectF()

    /**
     * Percent done. Values outside 0..100 are clamped, so 120 draws a full bar and -5 an empty one.
     */
    var curProcess: Int = 0
        set(value) {
            field = value.coerceIn(0, 100)
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        val right = (width - paddingRight).toFloat()
        val bottom = (height - paddingBottom).toFloat()
        // When the padding leaves no width or height, nothing is drawn, not even the track.
        if (right <= left || bottom <= top) {
            return
        }
        // Both ends are fully rounded, so the radius is half the bar's height.
        val radius = (bottom - top) / 2f
        rect.set(left, top, right, bottom)
        canvas.drawRoundRect(rect, radius, radius, trackPaint)
        if (curProcess > 0) {
            // With 10 px padding on a 220 px wide view, left is 10 and right is 210, so 50 percent
            // ends the fill at 110.
            rect.right = left + (right - left) * curProcess / 100f
            canvas.drawRoundRect(rect, radius, radius, progressPaint)
        }
    }
}
