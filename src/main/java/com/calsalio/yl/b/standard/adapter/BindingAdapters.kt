/*
 * Data-binding adapters that let layout XML load images with Glide and style a task-period label.
 * Each image attribute picks its own placeholder and whether to crop to a circle. The timeTypeStr
 * adapter maps one integer code to a background, a text string and a text color together.
 */
package com.calsalio.yl.b.standard.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import com.calsalio.yl.b.standard.R

/**
 * Circle-cropped portrait; the default portrait shows while loading and when the URL is null.
 */
@BindingAdapter("seniorUrl")
fun bindCircleImageFromUrl(view: ImageView, imageUrl: String?) {
    Glide.with(view.context)
        .load(imageUrl)
        .circleCrop()
        .placeholder(R.drawable.ic_default_portrait_boy)
        .into(view)
}

@BindingAdapter("taskUrl")
fun bindTaskBgFromUrl(view: ImageView, imageUrl: String?) {
    Glide.with(view.context)
        .load(imageUrl)
        .placeholder(R.drawable.bg_default_task)
        .into(view)
}


@BindingAdapter("sportUrl")
fun bindSportBgFromUrl(view: ImageView, imageUrl: String?) {
    Glide.with(view.context)
        .load(imageUrl)
        .placeholder(R.drawable.bg_sport_default)
        .into(view)
}

/**
 * Has no placeholder, so the view stays empty until the image loads or when the URL is null.
 */
@BindingAdapter("menuUrl")
fun bindMenuUrl(view: ImageView, imageUrl: String?) {
    Glide.with(view.context)
        .load(imageUrl)
        .circleCrop()
        .into(view)
}

/**
 * Codes 2, 3, 7 and 8 mean week, month, quarter and year; any other value, including 0 or 1, falls
 * back to the day style. For example, 7 gives shape_quarter_task, R.string.quarter and
 * color_FF5F76. All three whens must keep the same keys.
 */
@BindingAdapter("timeTypeStr")
fun bindTimeTypeStr(view: TextView, timeType: Int) {
    val backgroundRes = when (timeType) {
        2 -> R.drawable.shape_week_task
        3 -> R.drawable.shape_month_task
        7 -> R.drawable.shape_quarter_task
        8 -> R.drawable.shape_year_task
        else -> R.drawable.shape_day_task
    }

    @StringRes
    val textRes = when (timeType) {
        2 -> R.string.week
        3 -> R.string.month
        7 -> R.string.quarter
        8 -> R.string.year
        else -> R.string.day
    }

    @ColorRes
    val colorRes = when (timeType) {
        2 -> R.color.color_04B5C8
        3 -> R.color.color_F28D17
        7 -> R.color.color_FF5F76
        8 -> R.color.color_56C98C
        else -> R.color.color_327EFF
    }
    view.setBackgroundResource(backgroundRes)
    view.setText(textRes)
    view.setTextColor(ContextCompat.getColor(view.context, colorRes))
}
