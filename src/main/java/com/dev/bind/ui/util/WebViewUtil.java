/*
 * Configures a WebView for the bind guide and failure pages so that every page, including followed
 * links, stays inside the view. Only settings and clients are set here, and the caller still loads
 * the first URL. Calling it again replaces the WebViewClient and WebChromeClient that were set
 * before.
 */
package com.dev.bind.ui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calsalio.log.Logc;

/**
 * <p>描述：绑定指引、失败页的网页设置</p>
 */
public class WebViewUtil {

    /**
     * Sets up the guide pages' web view: JavaScript and DOM storage on, pages fitted to the width,
     * and every link opened inside the view rather than in a browser. A null view is ignored.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void initWebView(Activity activity, WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Wide viewport plus overview mode lay out pages designed for wider screens and zoom them
        // out to fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDefaultTextEncodingName("utf-8");
        // LOAD_DEFAULT follows the HTTP cache headers of the pages.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // guide pages served over https may load their pictures over http
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            // Android versions before 7.0 call this overload; loading the URL here and returning
            // true keeps the navigation in this view instead of handing it to a browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            // Android 7.0 and later call the WebResourceRequest overload instead; it behaves the
            // same as the string version.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logc.i("## web page started: " + url);
            }
        });
    }
}
