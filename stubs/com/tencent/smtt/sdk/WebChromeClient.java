// Stands in for the Tencent X5 chrome client (com.tencent.smtt.sdk.WebChromeClient; no registry serves
// the TBS SDK): WebView.setWebChromeClient hands the system web view's callbacks to these methods.
package com.tencent.smtt.sdk;

/** Page progress and window callbacks in X5's shape; by default nothing is done with them. */
public class WebChromeClient {

    /** @param newProgress loading progress of the page, 0..100 */
    public void onProgressChanged(WebView view, int newProgress) {
    }

    /**
     * X5's other callbacks, such as onJsAlert, don't exist here.
     */
    public void onCloseWindow(WebView window) {
    }
}
