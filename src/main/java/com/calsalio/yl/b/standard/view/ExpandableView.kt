/*
 * Folds a MaxHeightRecyclerView between a capped and a full height from a tappable text-and-arrow
 * row. The only state is expanded and collapsedMaxHeight. A tap, setMaxHeight and setBindListView
 * all end in applyState, which pushes the matching maxHeight to the list and updates the label and
 * arrow. Because each call reapplies the whole state, the list may be bound and maxHeight set in
 * either order.
 */
package com.calsalio.yl.b.standard.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.calsalio.yl.b.standard.R
import com.calsalio.yl.b.standard.databinding.ViewExpandableBinding

/**
 * 展开/收起控件：绑定一个 MaxHeightRecyclerView，收起时列表最高为 maxHeight，展开时不限高度。
 * A tap flips between the two states; the text and the arrow show which way the next tap goes.
 */
class ExpandableView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private val binding: ViewExpandableBinding =
        ViewExpandableBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Height in pixels the bound list is held to while collapsed; 0 leaves it unlimited.
     */
    private var collapsedMaxHeight = 0

    /**
     * Null until setBindListView is called; until then applyState only updates the label and
     * arrow.
     */
    private var bindListView: MaxHeightRecyclerView? = null

    /**
     * Starts collapsed, so the first applyState in init shows the expand label and an unrotated
     * arrow.
     */
    private var expanded = false

    init {
        // The text and arrow sit centred in whatever width the page gives this control.
        (binding.root.layoutParams as? LayoutParams)?.apply {
            startToStart = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
            topToTop = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
        }
        setOnClickListener {
            expanded = !expanded
            applyState()
        }
        applyState()
    }

    /**
     * Here the max height is the bound list's collapsed height, not a limit on this control.
     */
    override fun getMaxHeight(): Int = collapsedMaxHeight

    override fun setMaxHeight(value: Int) {
        collapsedMaxHeight = value
        applyState()
    }

    /**
     * The list this control expands and collapses. It takes the current state at once, so a list
     * bound while collapsed is cut to maxHeight straight away.
     */
    fun setBindListView(listView: MaxHeightRecyclerView) {
        bindListView = listView
        applyState()
    }

    private fun applyState() {
        // Expanded writes 0, which MaxHeightRecyclerView reads as no limit; collapsed with
        // collapsedMaxHeight 600 caps the list at 600 px.
        bindListView?.maxHeight = if (expanded) 0 else collapsedMaxHeight
        binding.tvExpandable.setText(if (expanded) R.string.expandable_collapse else R.string.expandable_expand)
        binding.ivExpandableArrow.rotation = if (expanded) 180f else 0f
    }
}
