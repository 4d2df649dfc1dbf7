/*
 * Double-checked lazy singleton with no state of its own. getContext fetches AppDelegate's context
 * on every call, so it follows whatever AppDelegate holds at that moment.
 */
package com.calsalio.hetloginbizsdk;

import android.content.Context;

import com.calsalio.basic.AppDelegate;

/**
 * Context of the login SDK: the application context that AppDelegate.init stored, or null before
 * that.
 */
public class HetLoginSDKContext {

    private static HetLoginSDKContext instance = null;

    public static HetLoginSDKContext getInstance() {
        // Checked again under the class lock so that two threads racing here still create a single
        // instance.
        if (instance == null) {
            synchronized (HetLoginSDKContext.class) {
                if (instance == null) {
                    instance = new HetLoginSDKContext();
                }
            }
        }
        return instance;
    }

    private HetLoginSDKContext() {
    }

    public Context getContext() {
        return AppDelegate.getAppContext();
    }
}
