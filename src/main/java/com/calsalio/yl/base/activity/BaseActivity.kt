/*
 * Wraps every subclass screen in a vertical layout that holds a custom title bar and a content
 * frame, with the window drawn under a transparent status bar. onCreate runs a fixed order: window
 * flags, optional ARouter injection, building the title and frame, adding the subclass view from
 * getView, then initView. The class also owns one lazily created loading dialog shared by
 * showDialog and hideDialog, toast helpers that post to the UI thread, and a double-press exit
 * check.
 */
package com.calsalio.yl.base.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.calsalio.basic.base.HetBaseActivity
import com.calsalio.basic.utils.ActivityManager
import com.calsalio.basic.utils.ScreenUtils
import com.calsalio.basic.utils.ToastUtil
import com.calsalio.ui.sdk.CommonToast
import com.calsalio.yl.base.R
import com.calsalio.yl.base.utils.dp
import com.calsalio.yl.base.view.CustomTitle
import com.calsalio.yl.base.view.LoadingDialog

/**
 * 描述: activity基类
 */
abstract class BaseActivity : HetBaseActivity() {

    /**
     * 标题栏与内容的父容器
     */
    private lateinit var parentLayout: LinearLayout

    /**
     * 内容容器
     */
    private lateinit var contentLayout: FrameLayout

    /**
     * App标题栏
     */
    protected lateinit var customTitle: CustomTitle

    /**
     * Non-cancelable, so only hideDialog, including the call in onDestroy, closes it.
     */
    private val loadingDialog by lazy {
        LoadingDialog(this).apply {
            setCanceledOnTouchOutside(false)
            setCancelable(false)
        }
    }
    private var titleHeight = 0
    private var topPadding = 0
    private var lastOnKeyBackTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //清除透明标志
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        //布局内容扩展至刘海区
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        //请求设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT

        // Injection runs before getView and initView, so injected fields are set when subclasses
        // build their views.
        if (isNeedARouter()) {
            ARouter.getInstance().inject(this)
        }
        // Must precede setCurContentView, because parentLayout and contentLayout are lateinit and
        // assigned only in handleTitleBar.
        handleTitleBar()
        setCurContentView(getView())
        initView()
    }

    private fun handleTitleBar() {
        // titleHeight需要动态计算
        titleHeight = 50.dp(this).toInt()
        topPadding = ScreenUtils.getStatusBarHeight(this)
        titleHeight += topPadding
        parentLayout = LinearLayout(this)
        parentLayout.orientation = LinearLayout.VERTICAL
        parentLayout.fitsSystemWindows = false
        parentLayout.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )

        customTitle = CustomTitle(this)
        customTitle.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, titleHeight
        )
        //clipToPadding是为影响padding而设置的，
        //设置clipToPadding为true的时候，滚动时，
        //padding不滚动，padding之外，滚动。并且padding范围内不显示滚动的内容。
        //设置为false的时候，整个view里面的内容，都会被执行滚动。
        customTitle.clipToPadding = true
        // Because the layout extends under the status bar, this top padding keeps the title's
        // content below the bar while its background fills the bar area.
        customTitle.setPadding(0, topPadding, 0, 0) // topPadding 是额外的top的padding

        parentLayout.addView(customTitle)

        contentLayout = FrameLayout(this)
        contentLayout.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        parentLayout.addView(contentLayout)

        // The wrapper is passed to the parent's setContentView; subclasses supply their content
        // through getView instead.
        super.setContentView(parentLayout)

        //初始化一些标题各项
        initCustomTitleConfig()
    }

    private fun initCustomTitleConfig() {
        // This assigns rather than adds flags, so the value set in onCreate is replaced by light
        // status bar, LAYOUT_STABLE and LAYOUT_FULLSCREEN.
        setStatusDark()
        customTitle.setBackgroundColor(ContextCompat.getColor(this, R.color.title_bar_color))
        customTitle.setLeftImage(R.drawable.ic_title_back) {
            onBackPressed()
        }
    }

    override fun onDestroy() {
        // Closes the dialog before the activity is destroyed; reading loadingDialog here creates
        // it if it was never shown.
        hideDialog()
        super.onDestroy()
    }

    /**
     * 设置activity布局
     */
    private fun setCurContentView(contentView: View) {
        contentLayout.addView(contentView)
    }

    protected abstract fun getView(): View

    protected abstract fun initView()

    /**
     * 是否需要inject注解
     */
    protected open fun isNeedARouter(): Boolean = false

    protected fun removeTitle() {
        // The title is child 0 because it was added first; after one call, child 0 is the content
        // frame.
        parentLayout.removeViewAt(0)
    }

    /**
     * 设置状态栏的颜色为深色
     */
    protected fun setStatusDark() {
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    /**
     * 显示Toast
     */
    protected fun showToast(msg: String) {
        // Posting to the UI thread lets subclasses call this from background work.
        runOnUiThread {
            CommonToast.showShortToast(this, msg)
        }
    }

    protected fun showToast(msg: Int) {
        showToast(getString(msg))
    }


    /**
     * 显示dialog
     */
    protected fun showDialog(msg: String?) {
        // While the dialog is already showing, a new msg is ignored and the old text stays.
        if (!loadingDialog.isShowing) {
            loadingDialog.show(msg)
        }
    }

    protected fun showDialog() {
        showDialog(null)
    }

    /**
     * 取消dialog的显示
     */
    protected fun hideDialog() {
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

    protected fun startActivity(classVal: Class<*>) {
        startActivity(Intent(this, classVal))
    }


    protected fun doExit() {
        // Exits only on a second press within 2000ms of the previous one. The first press ever
        // compares against 0, so it shows the tip. Presses at 10000ms and 11500ms differ by 1500,
        // so the second one finishes all activities.
        val curOnKeyBackTime = System.currentTimeMillis()
        val diffTime = curOnKeyBackTime - lastOnKeyBackTime
        // Stored on every press, including one that shows the tip, so the next press is measured
        // from it.
        lastOnKeyBackTime = curOnKeyBackTime
        if (diffTime > 2000) {
            ToastUtil.showShortToast(mContext, getString(R.string.app_exit_tip))
        } else {
            ActivityManager.getInstance().finishAllActivity()

        }
    }

}
