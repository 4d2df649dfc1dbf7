package com.calsalio.ap.sdk.help;

import android.content.Context;

/**
 * Lets the app take over when the phone cannot join the device hot spot in time, for instance by
 * showing a page that asks the user to join it by hand.
 */
public interface IApConnectHelper {

    /**
     * @return true to let the helper keep reconnecting, false to stop its own reconnects
     */
    boolean onApConnectTimeout(Context context, String ssid, String password);
}
