/*
 * A centred loading dialog that cannot be cancelled, showing a rotating image and a tip text. show
 * and dismiss are overridden to start and clear the rotation, so the image spins only while the
 * dialog is open. show(tipStr) sets the text first and uses the cb_loading string when the input
 * is null or empty. The rotation is loaded on the first show and reused on later ones.
 */
package com.calsalio.yl.base.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.calsalio.ui.sdk.BaseDialog
import com.calsalio.yl.base.R

@SuppressLint("InflateParams")
class LoadingDialog
: BaseDialog {

    private var ivLoading: ImageView
    private var tvTips: TextView
    private val curContext: Context

    // Loaded on first use, then the same Animation is reused by every show.
    private val animation: Animation by lazy {
        AnimationUtils.loadAnimation(curContext, R.anim.loading_rotate)
    }

    constructor(context: Context, theme: Int = R.style.HetUi_DialogFadeIn) : super(context, theme) {
        curContext = context
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null)
        ivLoading = view.findViewById(R.id.ivLoading)
        tvTips = view.findViewById(R.id.tvTips)
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER
        setContentView(view, layoutParams)
        // The back key and outside taps cannot close it; only dismiss does, and dismiss also stops
        // the rotation.
        setCancelable(false)
        val window = window
        window?.setGravity(Gravity.CENTER)
    }

    override fun show() {
        startAnimation()
        super.show()
    }

    fun show(tipStr: String?) {
        tvTips.text = if (TextUtils.isEmpty(tipStr)) curContext.resources.getString(R.string.cb_loading) else tipStr
        show()
    }

    override fun dismiss() {
        // Clearing the animation here prevents a stale rotation when the same dialog is shown
        // again.
        stopAnimation()
        super.dismiss()
    }

    private fun startAnimation() {
        ivLoading.startAnimation(animation)
    }

    private fun stopAnimation() {
        ivLoading.clearAnimation()
    }
}
