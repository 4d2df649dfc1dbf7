/*
 * Sets up a WebView for the bind guide pages. It turns on scripts and storage, fits the page to
 * the view's width, turns zoom off, and installs a client that keeps every navigation inside the
 * same view and logs when a page finishes.
 */
package com.meltezo.common.base.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calsalio.log.Logc;

/**
 * 绑定引导页的网页设置
 */
public class WebViewUtil {

    /**
     * 打开 JavaScript 和 DOM storage，页面按宽度适配，页面内的链接在本 WebView 中打开。null 忽略。
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void initWebView(Activity activity, WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With the wide viewport and overview mode on together, a page laid out wider than the
        // screen is scaled down so that its full width fits.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some of its http resources. The setting
            // exists only from API 21, hence the version check.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logc.i("guide page finished: " + url);
            }
        });
    }
}
