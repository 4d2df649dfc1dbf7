/*
 * Switches the cloud environment and resets the network stack so the switch takes effect.
 * switchHost() sets the host through AppDelegate, saves the choice by name and updates
 * AppConstant.hostType. It then releases OkHttpManager and RetrofitManager before re-creating the
 * OkHttp setup from the application context. release() clears the static listeners of
 * NetWorkSwitchActivity.
 */
package com.calsalio.basic.base.helper;

import android.app.Application;
import android.content.Context;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.base.NetWorkSwitchActivity;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;

/**
 * Points the app at another cloud environment for the host switch screen, and drops what that
 * screen left behind.
 */
public class InternetManager {
    public static final int HOST_TYPE_RELEASE = 0;
    public static final int HOST_TYPE_PRE = 1;
    public static final int HOST_TYPE_TEST = 2;
    /**
     * A host typed in by hand; it is not restored on the next start.
     */
    public static final int HOST_TYPE_CUSTOM = -1;

    /**
     * Volatile for the double-checked creation in getInstnce().
     */
    private static volatile InternetManager instance;

    private InternetManager() {
    }

    public static InternetManager getInstnce() {
        if (instance == null) {
            synchronized (InternetManager.class) {
                if (instance == null) {
                    instance = new InternetManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sets the host of hostType (customHost for HOST_TYPE_CUSTOM), stores the choice for the next
     * start, and rebuilds the HTTP clients so later requests go to the new host.
     *
     * @return AppConstant.hostType after the switch
     */
    public int switchHost(Context context, int hostType, String customHost) {
        switch (hostType) {
            case HOST_TYPE_TEST:
                AppDelegate.setHost(AppGlobalHost.TEST_HOST);
                AppDelegate.savaHostType("test");
                AppConstant.hostType = HOST_TYPE_TEST;
                break;
            case HOST_TYPE_PRE:
                AppDelegate.setHost(AppGlobalHost.PRE_HOST);
                AppDelegate.savaHostType("pre");
                AppConstant.hostType = HOST_TYPE_PRE;
                break;
            case HOST_TYPE_RELEASE:
                AppDelegate.setHost(AppGlobalHost.RELEASE_HOST);
                AppDelegate.savaHostType("release");
                AppConstant.hostType = HOST_TYPE_RELEASE;
                break;
            default:
                // customHost must be non-null here, since startsWith() is called on it below.
                AppDelegate.setHost(customHost);
                AppDelegate.savaHostType("custom");
                // The type follows the environment whose address the custom host starts with.
                if (customHost.startsWith(AppGlobalHost.TEST_HOST)) {
                    AppConstant.hostType = HOST_TYPE_TEST;
                } else if (customHost.startsWith(AppGlobalHost.PRE_HOST)) {
                    AppConstant.hostType = HOST_TYPE_PRE;
                } else if (customHost.startsWith(AppGlobalHost.RELEASE_HOST)) {
                    AppConstant.hostType = HOST_TYPE_RELEASE;
                }
                break;
        }
        // Both managers are released before initOkHttp(), so the clients it builds pick up the
        // host set above.
        OkHttpManager.release();
        RetrofitManager.release();
        // The application context is used, so the rebuilt setup is handed the Application and not
        // the calling activity.
        AppNetDelegate.initOkHttp((Application) context.getApplicationContext());
        return AppConstant.hostType;
    }

    /**
     * Drops the listeners handed to the host switch screen, which may hold a finished activity.
     */
    public void release() {
        // Call this once the screen is gone; the fields are static and would otherwise keep
        // whatever they reference alive.
        NetWorkSwitchActivity.listener = null;
        NetWorkSwitchActivity.netWorkChangeCallback = null;
    }
}
