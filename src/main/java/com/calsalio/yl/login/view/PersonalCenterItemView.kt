/*
 * A reusable personal-center row: the constructor reads its custom XML attributes once, inflates
 * the row layout through view binding attached to itself, and then applies the margins, texts and
 * visibility. Public setters update the name, value, value color and right-hand image afterwards.
 */
package com.calsalio.yl.login.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.calsalio.yl.base.utils.dp
import com.calsalio.yl.login.R
import com.calsalio.yl.login.adapter.bindImageFromUrl
import com.calsalio.yl.login.databinding.ItemPersonalCenterBinding

class PersonalCenterItemView(
    private val curContext: Context,
    attrs: AttributeSet?
) : ConstraintLayout(curContext, attrs) {
    private var binding: ItemPersonalCenterBinding

    init {
        val typedArray =
            curContext.obtainStyledAttributes(attrs, R.styleable.PersonalCenterItemView)
        val itemName = typedArray.getString(R.styleable.PersonalCenterItemView_itemName)
        val itemValue = typedArray.getString(R.styleable.PersonalCenterItemView_itemValue)
        // Defaults to 14dp, applied as both the top and bottom margin of the name text; toInt
        // truncates, so 38.5px becomes 38.
        val itemTextMargin =
            typedArray.getDimension(R.styleable.PersonalCenterItemView_itemTextMargin, 14.dp(context))
        val showItemValue =
            typedArray.getBoolean(R.styleable.PersonalCenterItemView_showItemValue, true)
        val showRightPic = typedArray.getBoolean(R.styleable.PersonalCenterItemView_showRightPic, false)
        val showArrowRight =
            typedArray.getBoolean(R.styleable.PersonalCenterItemView_showArrowRight, true)
        val showBottomLine =
            typedArray.getBoolean(R.styleable.PersonalCenterItemView_showBottomLine, true)

        // Every attribute is already copied into a local, so the TypedArray can be recycled before
        // inflation.
        typedArray.recycle()

        // attachToRoot true adds the inflated views as children of this ConstraintLayout.
        binding = ItemPersonalCenterBinding.inflate(LayoutInflater.from(curContext), this, true)
        // The params object is changed in place before the view is first laid out.
        val itemNameLayoutParams = binding.tvItemName.layoutParams as MarginLayoutParams
        itemNameLayoutParams.topMargin = itemTextMargin.toInt()
        itemNameLayoutParams.bottomMargin = itemTextMargin.toInt()

        // A missing or empty name keeps whatever text the layout defines.
        if (!itemName.isNullOrEmpty()) {
            binding.tvItemName.text = itemName
        }

        if (showItemValue) {
            binding.tvItemValue.visibility = View.VISIBLE
            if (!itemValue.isNullOrEmpty()) {
                binding.tvItemValue.text = itemValue
            }
        } else {
            binding.tvItemValue.visibility = View.GONE
        }

        binding.ivItemRightPic.visibility = if (showRightPic) View.VISIBLE else View.GONE

        // The arrow uses INVISIBLE rather than GONE, so its space stays reserved when hidden.
        binding.ivItemArrow.visibility = if (showArrowRight) View.VISIBLE else View.INVISIBLE

        binding.viewItemBottomLine.visibility = if (showBottomLine) View.VISIBLE else View.GONE
    }

    fun setItemName(str: String?) {
        binding.tvItemName.text = str
    }

    /**
     * sex defaults to 0 and is passed through to bindImageFromUrl unchanged.
     */
    fun setItemRightPic(imageUrl: String?, sex: Int? = 0) {
        bindImageFromUrl(binding.ivItemRightPic, imageUrl, sex)
    }

    fun setItemValue(str: String?) {
        binding.tvItemValue.text = str
    }

    /**
     * colorId is a color resource id, resolved through ContextCompat rather than used as a raw
     * color value.
     */
    fun setItemValueColor(colorId:Int){
        binding.tvItemValue.setTextColor(ContextCompat.getColor(curContext,colorId))
    }

}
