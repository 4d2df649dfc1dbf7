// Stands in for the Tencent X5 web view client (com.tencent.smtt.sdk.WebViewClient; no registry serves
// the TBS SDK): WebView.setWebViewClient hands the system web view's callbacks to these methods.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;

/**
 * Page-loading callbacks in X5's shape. The defaults do what the system client does: let the web
 * view load the URL itself and refuse a page whose certificate fails.
 */
public class WebViewClient {

    /** @return true when the app handled the URL and the web view must not load it */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
