/*
 * A title bar that inflates its layout into itself and shows a left button, a title and a right
 * slot holding either an icon or a text. Click listeners go on the wrapping LinearLayouts, so each
 * whole area responds to taps, not just the icon or the text. setBackAndText runs the left-image
 * and title setters in one call. The two right-side setters each show their own view and hide the
 * other, so the one called last decides what the slot shows.
 */
package com.calsalio.yl.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.calsalio.yl.base.R

class CustomTitle constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    private var llTitleLeft: LinearLayout
    var ivTitleLeft: ImageView
    var tvTitle: TextView
    var llTitleRight: LinearLayout
    var tvTitleRight: TextView
    private var ivTitleRight: ImageView

    init {
        // Because this is passed as the root, the layout is attached to this view, and view is
        // this CustomTitle itself.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_custom_title, this)
        llTitleLeft = view.findViewById(R.id.llTitleLeft)
        ivTitleLeft = view.findViewById(R.id.ivTitleLeft)
        tvTitle = view.findViewById(R.id.tvTitle)
        llTitleRight = view.findViewById(R.id.llTitleRight)
        tvTitleRight = view.findViewById(R.id.tvTitleRight)
        ivTitleRight = view.findViewById(R.id.ivTitleRight)
    }

    fun setLeftImage(resId: Int, listener: OnClickListener) {
        ivTitleLeft.setImageResource(resId)
        llTitleLeft.setOnClickListener(listener)
    }

    fun setTitle(titleStr: String?) {
        // A null title becomes an empty string, which clears the text.
        tvTitle.text = titleStr ?: ""
    }

    fun setBackAndText(titleStr: String?, resId: Int, listener: OnClickListener) {
        setLeftImage(resId, listener)
        setTitle(titleStr)
    }

    fun setRightImage(resId: Int, listener: OnClickListener) {
        ivTitleRight.visibility = View.VISIBLE
        tvTitleRight.visibility = View.GONE
        ivTitleRight.setImageResource(resId)
        // Replaces any listener set earlier by setRightText, because both setters share
        // llTitleRight.
        llTitleRight.setOnClickListener(listener)
    }

    fun setRightText(str: String, listener: OnClickListener) {
        tvTitleRight.visibility = View.VISIBLE
        ivTitleRight.visibility = View.GONE
        tvTitleRight.text = str
        llTitleRight.setOnClickListener(listener)
    }
}
