/*
 * Opens H5 pages from incoming zhbs deep links. handleDeepLink accepts only links that begin with
 * the test/h5 route. It cuts out everything from the first "http" onward and passes it to
 * CommonH5Activity. That happens only if isH5ServerUrl finds the link's host equal to the host of
 * HttpUrl.H5_SERVER_HOST, which CloudEnvManager.setCloudEnv sets per environment.
 */
package com.calsalio.yl.b.standard.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.calsalio.log.Logc
import com.calsalio.yl.base.activity.CommonH5Activity
import com.calsalio.yl.base.constant.HttpUrl

/**
 * H5页面跳转
 */
object DeepLinkUtils {
    private const val SCHEME = "zhbs://"
    private const val HOST_TEST = "test"
    private const val H5_ROUTER = "/h5"


    /**
     * ---> DeepLink 测试链接
     * zhbs://test/h5?url=<H5页面地址>
     */
    fun handleDeepLink(activity: Activity, intent: Intent?) {
        if (intent == null) return
        val e = Throwable("handleDeepLink")
        e.printStackTrace()

        val uri = intent.data ?: return
        val scheme = uri.scheme
        val host = uri.host
        val path = uri.path

        if (scheme == null || host == null) {
            Logc.e("Unexpected deeplink uri:$uri")
            return
        }
        val deeplink = uri.toString()
        Logc.d(
            "Handling deep link " + deeplink
                    + ", convert from " + uri
                    + ", host=" + host
                    + ", path=" + path
        )

        // 结构：zhbs://test/h5?url=<H5页面地址>
        // 截取从http开始的部分
        if (deeplink.startsWith("$SCHEME$HOST_TEST$H5_ROUTER")) {
            if (deeplink.indexOf("http") != -1) {
                val pathStr = deeplink.substring(deeplink.indexOf("http"))
                if (isH5ServerUrl(pathStr)) {
                    CommonH5Activity.start(activity, pathStr)
                } else {
                    Logc.e("Unexpected deeplink url:$pathStr")
                }
            }
        }
    }

    /**
     * 仅允许打开当前环境H5服务器上的页面
     */
    private fun isH5ServerUrl(url: String): Boolean {
        // Backslashes are refused before parsing. The scheme must then be http or https, no
        // user-info part may be present, and the host must match case-insensitively. If
        // H5_SERVER_HOST yields no host, every URL is refused.
        if (url.contains('\\')) return false
        val target = Uri.parse(url)
        val scheme = target.scheme ?: return false
        if (!scheme.equals("http", ignoreCase = true) && !scheme.equals("https", ignoreCase = true)) {
            return false
        }
        if (target.userInfo != null) return false
        val host = target.host ?: return false
        val h5Host = Uri.parse("${HttpUrl.H5_SERVER_HOST}").host ?: return false
        return host.equals(h5Host, ignoreCase = true)
    }
}
