/*
 * Shows the user privacy agreement in a WebView set to fit pages to the screen width, with pinch
 * zoom but no visible zoom buttons, and then loads the agreement URL.
 */
package com.calsalio.yl.login.activity

import android.content.pm.ApplicationInfo
import android.view.View
import com.calsalio.yl.base.activity.BaseActivity
import com.calsalio.yl.login.R
import com.calsalio.yl.login.constant.LoginConstant
import com.calsalio.yl.login.databinding.ActivityWebviewBinding
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView

class H5PrivacyActivity : BaseActivity() {

    private val binding by lazy { ActivityWebviewBinding.inflate(layoutInflater) }

    override fun getView(): View {
        return binding.root
    }

    override fun initView() {
        customTitle.setTitle(getString(R.string.user_privacy_agreement))
        binding.webView.requestFocus()
        val webSettings = binding.webView.settings
        // 支持缩放
        webSettings.setSupportZoom(true)
        // 设置内置的缩放控件
        webSettings.builtInZoomControls = true
        // 隐藏缩放控件
        webSettings.displayZoomControls = false
        // 自适应屏幕
        webSettings.useWideViewPort = true
        // 设置 WebView 的布局算法
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // 缩放至屏幕的大小
        webSettings.loadWithOverviewMode = true
        // 支持https和http之间的混合访问
        webSettings.mixedContentMode = 0
        // Remote debugging of web contents is turned on only when the app is marked debuggable,
        // which is read from the FLAG_DEBUGGABLE bit of the application flags.
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        binding.webView.loadUrl(LoginConstant.h5_PRIVACY)
    }

}
