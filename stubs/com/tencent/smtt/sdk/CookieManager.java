// Stands in for the Tencent X5 cookie manager (com.tencent.smtt.sdk.CookieManager; no registry serves
// the TBS SDK): the cookies are those of the system web view, kept by android.webkit.CookieManager.
package com.tencent.smtt.sdk;

/** The web views' cookie store. */
public class CookieManager {

    private static CookieManager instance;

    private CookieManager() {
    }

    public static synchronized CookieManager getInstance() {
        if (instance == null) {
            instance = new CookieManager();
        }
        return instance;
    }

    private static android.webkit.CookieManager system() {
        return android.webkit.CookieManager.getInstance();
    }

    public void setAcceptCookie(boolean accept) {
        system().setAcceptCookie(accept);
    }

    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        system().setAcceptThirdPartyCookies(webView.getSystemWebView(), accept);
    }

    /** @param value one cookie in Set-Cookie form, e.g. "name=value" */
    public void setCookie(String url, String value) {
        system().setCookie(url, value);
    }

    /** Writes the cookies held in memory to storage. */
    public void flush() {
        system().flush();
    }

    /** @param callback told whether any cookie was removed; may be null */
    public void removeAllCookies(ValueCallback<Boolean> callback) {
        system().removeAllCookies(callback);
    }
}
