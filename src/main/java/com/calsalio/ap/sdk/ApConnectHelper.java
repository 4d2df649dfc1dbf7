/*
 * Keeps one shared holder for an AP connection timeout value and an optional IApConnectHelper.
 * getInstance creates the holder lazily under a class lock. onApConnectTimeout passes its
 * arguments to whichever helper was last set.
 */
package com.calsalio.ap.sdk;

import android.content.Context;

import com.calsalio.ap.sdk.help.IApConnectHelper;

public class ApConnectHelper {

    private IApConnectHelper apConnectHelper;
    /**
     * Default of 15, returned by getApConnTimeout until setApConnTimeout replaces it.
     */
    private int apConnTimeout = 15;
    private static ApConnectHelper instance = null;

    private ApConnectHelper() {
    }

    public static ApConnectHelper getInstance() {
        if (instance==null){
            synchronized (ApConnectHelper.class){
                if(instance==null)
                    instance = new ApConnectHelper();

            }
        }
        return instance;
    }

    public int getApConnTimeout() {
        return apConnTimeout;
    }

    public void setApConnTimeout(int apConnTimeout) {
        this.apConnTimeout = apConnTimeout;
    }

    public void setApConnectHelper(IApConnectHelper apConnectHelper) {
        this.apConnectHelper = apConnectHelper;
    }

    /**
     * Returns false when no helper has been set; otherwise returns the helper's answer.
     */
    public boolean onApConnectTimeout(Context context, String ssid, String password) {
        if (apConnectHelper != null) {
            return apConnectHelper.onApConnectTimeout(context, ssid, password);
        }
        return false;
    }
}
