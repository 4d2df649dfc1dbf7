/*
 * Data binding adapter for ImageView attributes imageUrl, sex and placeHolder. It loads a
 * non-empty URL through Glide, circle-cropped and showing the placeholder meanwhile; otherwise it
 * shows the placeholder directly.
 */
package com.calsalio.yl.login.adapter

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import com.calsalio.yl.login.R

@BindingAdapter(
    value = ["imageUrl", "sex", "placeHolder"],
    requireAll = false  // 设为false允许灵活传参
)
/**
 * The default placeholder is the girl portrait when sex is 1, and the boy portrait for any other
 * value, including null.
 */
fun bindImageFromUrl(
    view: ImageView,
    imageUrl: String?,
    sex: Int? = 0,
    placeholder: Drawable? = ContextCompat.getDrawable(
        view.context,
        if (sex == 1) R.drawable.ic_default_portrait_girl else R.drawable.ic_default_portrait_boy
    ) // 默认占位图
) {
    if (!imageUrl.isNullOrEmpty()) {
        Glide.with(view.context)
            .load(imageUrl)
            .placeholder(placeholder)
            .circleCrop()
            .into(view)
    } else {
        view.setImageDrawable(placeholder)
    }
}
