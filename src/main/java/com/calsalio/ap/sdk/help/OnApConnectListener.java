package com.calsalio.ap.sdk.help;

import android.content.Context;

/**
 * 连接设备热点的回调
 */
public interface OnApConnectListener {

    /**
     * Number of failed checks (about one a second) after which onApConnectFailed is asked.
     */
    int getApConnectCount();

    /**
     * Asked on every check once getApConnectCount() checks have failed. Returning false stops the
     * helper from issuing further connects (the user connects by hand); true lets it retry.
     */
    boolean onApConnectFailed(Context context, String ssid, String password);

    /**
     * The phone is on the device hot spot; ip is the gateway, that is the device's address.
     */
    void onApConnected(String ip);

    /**
     * Progress codes: 5 start, 6 retry, 7 connected, 8-11 router connection, 21 config dev.
     */
    void onApConnState(int state, String msg);
}
