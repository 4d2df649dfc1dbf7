package com.calsalio.library.hfive.callback;

import android.app.Activity;

/**
 * Registered with HService by an app that handles the right button of the H5 device pages itself.
 *
 * @param <T> device type
 */
public interface OnH5RightClick<T> {

    /**
     * @param activity the H5 page
     * @param device   the device the page controls
     * @return true when the click is handled here and the page does nothing more
     */
    boolean onRightClick(Activity activity, T device);
}
