/*
 * Caps a RecyclerView's measured height and leaves its width alone. maxHeight is read from
 * android:maxHeight at construction and may be changed later. A change triggers a new layout, and
 * onMeasure then rewrites only the height spec before handing it to RecyclerView.
 */
package com.calsalio.yl.b.standard.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.calsalio.yl.b.standard.R

/**
 * RecyclerView that grows with its content up to maxHeight pixels and scrolls beyond that. A
 * maxHeight of 0 or less means no limit. Set in XML with android:maxHeight or in code, e.g. by
 * ExpandableView when it collapses or expands the list.
 */
class MaxHeightRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    var maxHeight: Int = 0
        set(value) {
            // Setting the same value again skips the layout pass, which matters because
            // ExpandableView writes maxHeight on every state change.
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView)
        // A missing attribute reads as 0, so the list is unlimited unless XML or code sets a
        // height.
        maxHeight = typedArray.getDimensionPixelSize(R.styleable.MaxHeightRecyclerView_android_maxHeight, 0)
        typedArray.recycle()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        if (maxHeight <= 0) {
            super.onMeasure(widthSpec, heightSpec)
            return
        }
        // The limit only lowers what the parent offers: an exact height stays exact but no taller
        // than maxHeight; otherwise the list wraps its content up to maxHeight.
        val mode = MeasureSpec.getMode(heightSpec)
        val size = MeasureSpec.getSize(heightSpec)
        // With maxHeight 500: EXACTLY 800 becomes EXACTLY 500, AT_MOST 300 stays AT_MOST 300, and
        // UNSPECIFIED becomes AT_MOST 500.
        val limitedSpec = when (mode) {
            MeasureSpec.EXACTLY -> MeasureSpec.makeMeasureSpec(minOf(size, maxHeight), MeasureSpec.EXACTLY)
            MeasureSpec.AT_MOST -> MeasureSpec.makeMeasureSpec(minOf(size, maxHeight), MeasureSpec.AT_MOST)
            else -> MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        }
        super.onMeasure(widthSpec, limitedSpec)
    }
}
