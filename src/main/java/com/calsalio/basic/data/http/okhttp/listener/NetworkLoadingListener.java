/*
 * Lets the application supply its own loading indicator; whatever showLoading returns is kept and
 * handed unchanged to hideLoading, which may therefore receive null.
 */
package com.calsalio.basic.data.http.okhttp.listener;

import android.app.Activity;

/**
 * Shows and hides the loading indicator of a request. HeTNetworkLoadingInterceptor calls both
 * methods on the main thread: showLoading before a tagged request is sent, hideLoading with what
 * showLoading returned once the request has ended.
 */
public interface NetworkLoadingListener {

    /**
     * @return the shown indicator, handed back to hideLoading(); may be null
     */
    Object showLoading(Activity activity, String msg);

    void hideLoading(Object dialog);
}
