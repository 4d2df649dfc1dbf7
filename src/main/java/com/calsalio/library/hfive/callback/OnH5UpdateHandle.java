/*
 * Implementers supply startUpdate. The activity is a separate mutable slot that the receiver may
 * read to place its prompt.
 */
package com.calsalio.library.hfive.callback;

import android.app.Activity;

/**
 * Handle of a pending plug-in update: startUpdate downloads the newer version. The activity that
 * shows the plug-in is attached so the receiver can show its prompt there.
 */
public abstract class OnH5UpdateHandle {

    /**
     * Stays null until setActivity is called, so callers of getActivity must allow for null.
     */
    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * @return the activity showing the plug-in, or null when none is attached
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * Starts downloading the newer version.
     */
    public abstract void startUpdate();
}
