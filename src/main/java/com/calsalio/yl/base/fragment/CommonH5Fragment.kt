/*
 * Shows a web page in an X5 WebView, taking the URL from the fragment arguments that newInstance
 * sets. The base onCreateView inflates the layout and stores the root in curView. initView then
 * configures the WebView and calls initData, which registers the JavaScript bridge and loads the
 * URL. Most interface callbacks that the bridge may invoke have empty bodies here.
 */
package com.calsalio.yl.base.fragment

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.calsalio.h5.sdk.callback.IAppJavaScriptsInterface
import com.calsalio.h5.sdk.callback.IH5CallBack
import com.calsalio.h5.sdk.callback.IMethodCallBack
import com.calsalio.h5.sdk.manager.AppJavaScriptsBridge
import com.calsalio.h5.sdk.manager.X5WebView
import com.calsalio.log.Logc
import com.calsalio.yl.base.R
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView

/**
 * 描述：通用H5加载
 */

class CommonH5Fragment : BaseFragment(), IAppJavaScriptsInterface {

    private lateinit var curView: View
    lateinit var webView: X5WebView
    private var url: String? = null

    companion object {
        private const val WEB_URL = "webUrl"

        /**
         * The URL is stored as an argument rather than in a constructor parameter, so it survives
         * when the fragment is recreated from saved state.
         */
        fun newInstance(url: String) =
            CommonH5Fragment().apply {
                arguments = Bundle().apply {
                    putString(WEB_URL, url)
                }
            }
    }


    override fun getCurView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_common_h5, container, false).also {
            // Kept because initView runs before the fragment's own view is set.
            curView = it
        }
    }

    override fun initView() {
        webView = curView.findViewById(R.id.webViewCommon)
        webView.requestFocus()
        val webSetting: WebSettings = webView.settings
        //页面能够自适应手机屏幕
        webSetting.setSupportZoom(true)
        webSetting.setBuiltInZoomControls(true)
        webSetting.setDisplayZoomControls(false)
        webSetting.useWideViewPort = true
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSetting.loadWithOverviewMode = true
        // This mixed-content constant comes from android.webkit, not from the X5 WebSettings
        // class.
        webSetting.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        // Remote debugging of web contents is enabled only when the app is marked debuggable.
        WebView.setWebContentsDebuggingEnabled((requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

        initData()
    }

    private fun initData() {
        val appJavaScriptsBridge = AppJavaScriptsBridge(this, requireActivity(), webView)
        // Pages reach the bridge as the JavaScript object bindJavaScript. It is added before
        // loadUrl so that the first page can see it.
        webView.addJavascriptInterface(appJavaScriptsBridge, "bindJavaScript")

        url = arguments?.getString(WEB_URL)
        handlerLoadWeb()
    }

    private fun handlerLoadWeb() {
        Logc.e("--url---$url")
        webView.loadUrl(url)
        // Clears history one second after loading starts, so back navigation cannot return to
        // entries recorded during the initial load.
        webView.postDelayed({
            webView.clearHistory()
        }, 1000)
    }

    override fun send(msg: String?, callBack: IMethodCallBack?) {
    }

    override fun getModeJson(): String {
        return ""
    }

    override fun setTitle(title: String?) {
    }


    override fun tips(msg: String?) {
    }

    override fun h5SendDataToNative(
        code: Int,
        data: String?,
        extra: String?,
        callBack: IH5CallBack?
    ) {
    }

    override fun h5GetDataFromNative(code: Int, param: String?, h5CallBack: IH5CallBack?) {
    }

    override fun onLoadH5Failed(code: Int, tag: String?) {
    }

    override fun onWebViewCreate() {}


}
