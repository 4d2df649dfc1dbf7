/*
 * Keeps one lazily created instance per process whose only state is the custom loading-dialog
 * hook. Callers fetch the instance, then the hook, and hand the Dialog that showLoading returned
 * back to hideLoading.
 */
package com.calsalio.ui.sdk.manager;

import android.app.Activity;
import android.app.Dialog;

/**
 * Holds the app's own loading dialog. While none is registered, getCusLoadingDialog() gives null
 * and the SDK screens use their CommonProgressDialog.
 */
public class CommonCusLoadingManager {
    /**
     * Volatile is needed for the double-checked locking below, so that no thread can see a
     * reference to a half-built instance.
     */
    private static volatile CommonCusLoadingManager sInstance;

    private ICusLoadingDialog mCusLoadingDialog;

    private CommonCusLoadingManager() {
    }

    public static CommonCusLoadingManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (CommonCusLoadingManager.class) {
                if (sInstance == null) {
                    sInstance = new CommonCusLoadingManager();
                }
            }
        }
        return sInstance;
    }

    public ICusLoadingDialog getCusLoadingDialog() {
        return mCusLoadingDialog;
    }

    public interface ICusLoadingDialog {
        /**
         * Shows the loading dialog over activity with msg and returns it, so that the same dialog
         * can be handed back to {@link #hideLoading(Dialog)}.
         */
        Dialog showLoading(Activity activity, String msg);

        /**
         * Hides a dialog returned by showLoading; dialog is null if none was shown yet.
         */
        void hideLoading(Dialog dialog);
    }
}
