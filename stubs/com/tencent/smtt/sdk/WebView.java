// Stands in for the Tencent X5 web view (com.tencent.smtt.sdk.WebView; no registry serves the TBS SDK):
// a FrameLayout around an android.webkit.WebView that does the work, so Robolectric's ShadowWebView runs
// it. The X5-shaped clients get the system web view's callbacks through adapters (see WebViewClient,
// WebChromeClient). The system view is the only child: getChildAt(0).
package com.tencent.smtt.sdk;

import android.content.Context;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

/**
 * The X5 web view as the app uses it: load, history, JavaScript interfaces and evaluation, settings
 * and clients. Every call goes to the wrapped system web view.
 */
public class WebView extends FrameLayout {

    private final android.webkit.WebView systemWebView;
    private WebSettings settings;
    private IX5WebViewExtension extension;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        systemWebView = new android.webkit.WebView(context);
        addView(systemWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }

    /** The system web view doing the work (also used by CookieManager). */
    android.webkit.WebView getSystemWebView() {
        return systemWebView;
    }

    public WebSettings getSettings() {
        if (settings == null) {
            android.webkit.WebSettings system = systemWebView.getSettings();
            if (system == null) {
                return null;
            }
            settings = new WebSettings(system);
        }
        return settings;
    }

    /**
     * X5's extension is there when its own core runs; here the extension acts on the system web view,
     * which offers what the app asks of it.
     */
    public IX5WebViewExtension getX5WebViewExtension() {
        // Never null here, even though QbSdk reports the system core; X5 returns null when its own
        // core is not loaded.
        if (extension == null) {
            extension = new IX5WebViewExtension() {
                @Override
                public void setScrollBarFadingEnabled(boolean enabled) {
                    systemWebView.setScrollbarFadingEnabled(enabled);
                }
            };
        }
        return extension;
    }

    public void setWebViewClient(final WebViewClient client) {
        if (client == null) {
            systemWebView.setWebViewClient(new android.webkit.WebViewClient());
            return;
        }
        // Only these four callbacks reach the X5 client; onPageStarted, onPageFinished and the
        // rest, which X5 forwards, are never called here.
        systemWebView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(WebView.this, errorCode, description, failingUrl);
            }

            @Override
            public void doUpdateVisitedHistory(android.webkit.WebView view, String url, boolean isReload) {
                client.doUpdateVisitedHistory(WebView.this, url, isReload);
            }

            @Override
            public void onReceivedSslError(android.webkit.WebView view, final SslErrorHandler handler, SslError error) {
                // The handler given to the client offers only cancel, with no proceed, and the
                // error carries nothing, so the page can only be refused.
                client.onReceivedSslError(WebView.this,
                        new com.tencent.smtt.export.external.interfaces.SslErrorHandler() {
                            @Override
                            public void cancel() {
                                handler.cancel();
                            }
                        },
                        new com.tencent.smtt.export.external.interfaces.SslError() {
                        });
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        if (client == null) {
            systemWebView.setWebChromeClient(null);
            return;
        }
        // Only progress and window closing are forwarded; the system client's other callbacks,
        // such as JavaScript dialogs and file choosers, keep their default behaviour.
        systemWebView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(WebView.this, newProgress);
            }

            @Override
            public void onCloseWindow(android.webkit.WebView window) {
                client.onCloseWindow(WebView.this);
            }
        });
    }

    public void loadUrl(String url) {
        systemWebView.loadUrl(url);
    }

    public void reload() {
        systemWebView.reload();
    }

    public boolean canGoBack() {
        return systemWebView.canGoBack();
    }

    public void goBack() {
        systemWebView.goBack();
    }

    public void clearHistory() {
        systemWebView.clearHistory();
    }

    public void addJavascriptInterface(Object object, String name) {
        systemWebView.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        systemWebView.removeJavascriptInterface(name);
    }

    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        systemWebView.evaluateJavascript(script, resultCallback);
    }

    /** Long presses are taken by the system web view, so its listener is the one that counts. */
    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        super.setOnLongClickListener(listener);
        systemWebView.setOnLongClickListener(listener);
    }

    /** As X5 does: clears the content views of the web view, not the web view itself. */
    @Override
    public void removeAllViews() {
        systemWebView.removeAllViews();
    }

    public void destroy() {
        systemWebView.destroy();
    }

    /** What a long press hit on the page: its type and the URL or text it carries. */
    public static class HitTestResult {
        public static final int SRC_ANCHOR_TYPE = android.webkit.WebView.HitTestResult.SRC_ANCHOR_TYPE;
        public static final int IMAGE_TYPE = android.webkit.WebView.HitTestResult.IMAGE_TYPE;

        private final int type;
        private final String extra;

        public HitTestResult(int type, String extra) {
            this.type = type;
            this.extra = extra;
        }

        public int getType() {
            return type;
        }

        public String getExtra() {
            return extra;
        }
    }
}
