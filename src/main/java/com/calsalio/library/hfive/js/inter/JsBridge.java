/*
 * Contract for calling page JavaScript. setActivityAndWebview gives invoke its target, and
 * setOnArgsCallback optionally changes how each argument is written.
 */
package com.calsalio.library.hfive.js.inter;

import android.app.Activity;

/**
 * Calls a JavaScript function of the page in the web view set with setActivityAndWebview:
 * invoke("window", "f", a, b) runs javascript:window.f(a,b), each argument formatted by the
 * OnArgsCallback when one is set.
 */
public interface JsBridge {

    /**
     * args may be empty, which gives a call with empty parentheses such as javascript:window.f().
     */
    void invoke(String obj, String method, Object... args);

    void setOnArgsCallback(OnArgsCallback onArgsCallback);

    /**
     * @param webView any object with a public loadUrl(String)
     */
    void setActivityAndWebview(Activity activity, Object webView);
}
