/*
 * hideLoading takes no arguments, so it must act on whatever showLoading last displayed.
 */
package com.calsalio.library.view;

import android.app.Activity;

/**
 * Loading indicator service, registered in HService: shows a message over an activity and hides
 * it again.
 */
public interface IShowLoading {

    void showLoading(Activity activity, String msg);

    void hideLoading();
}
