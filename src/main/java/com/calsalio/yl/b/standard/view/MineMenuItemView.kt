/*
 * Builds one menu row from XML attributes that are read once at construction; only the right-hand
 * count changes at run time. The attributes are read and the TypedArray recycled before the layout
 * is inflated. Only non-empty values overwrite what the layout already shows. Every instance
 * starts with the count hidden, and setRightNumber is the one place that shows or hides the count
 * and red dot together.
 */
package com.calsalio.yl.b.standard.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.calsalio.yl.b.standard.R
import com.calsalio.yl.b.standard.databinding.ItemMineMenuBinding

/**
 * “我的”页菜单行：图标、名称、右侧数字与红点、箭头、底部分割线。
 * Icon, name, arrow and bottom line come from the XML attributes (menuIcon, menuName,
 * menuShowArrow, menuShowBottomLine); the number and red dot are set in code with setRightNumber.
 */
class MineMenuItemView(
    private val curContext: Context,
    attrs: AttributeSet?
) : ConstraintLayout(curContext, attrs) {
    private var binding: ItemMineMenuBinding

    init {
        val typedArray = curContext.obtainStyledAttributes(attrs, R.styleable.MineMenuItemView)
        val menuIcon = typedArray.getResourceId(R.styleable.MineMenuItemView_menuIcon, 0)
        val menuName = typedArray.getString(R.styleable.MineMenuItemView_menuName)
        // Arrow and bottom line default to shown when the attribute is absent.
        val showArrow = typedArray.getBoolean(R.styleable.MineMenuItemView_menuShowArrow, true)
        val showBottomLine = typedArray.getBoolean(R.styleable.MineMenuItemView_menuShowBottomLine, true)
        typedArray.recycle()

        binding = ItemMineMenuBinding.inflate(LayoutInflater.from(curContext), this, true)

        // Without the attribute the icon and name set in the layout stay.
        if (menuIcon != 0) {
            binding.ivMenuIcon.setImageResource(menuIcon)
        }
        if (!menuName.isNullOrEmpty()) {
            binding.tvMenuName.text = menuName
        }
        // A hidden arrow is INVISIBLE and keeps its space, while a hidden bottom line is GONE and
        // takes none.
        binding.ivMenuArrow.visibility = if (showArrow) View.VISIBLE else View.INVISIBLE
        binding.viewMenuBottomLine.visibility = if (showBottomLine) View.VISIBLE else View.GONE
        // Nothing to report until setRightNumber is called.
        setRightNumber(0)
    }

    /**
     * Shows a count such as unread messages beside the arrow with a red dot; 0 or less hides
     * both. Counts above 99 show as "99+".
     */
    fun setRightNumber(number: Int) {
        if (number > 0) {
            // At the boundary, 99 shows as "99" and 100 shows as "99+".
            binding.tvRightNumber.text = if (number > 99) "99+" else number.toString()
            binding.tvRightNumber.visibility = View.VISIBLE
            binding.ivTipRedCircle.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so a hidden count leaves no gap.
            binding.tvRightNumber.visibility = View.GONE
            binding.ivTipRedCircle.visibility = View.GONE
        }
    }
}
