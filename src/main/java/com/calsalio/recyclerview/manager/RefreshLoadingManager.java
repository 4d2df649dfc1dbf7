package com.calsalio.recyclerview.manager;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.calsalio.recyclerview.BaseRefreshHeader;

import java.lang.reflect.Constructor;

/**
 * App-wide choice of the refresh header used by the lists that ask for it: the app registers a
 * BaseRefreshHeader class once, and each list gets its own instance of it.
 */
public class RefreshLoadingManager {
    private static final String TAG = "RefreshLoadingManager";

    private static volatile RefreshLoadingManager manager;

    private Class<? extends BaseRefreshHeader> cusRefreshHeaderClass;

    private RefreshLoadingManager() {
    }

    public static RefreshLoadingManager getManager() {
        if (manager == null) {
            synchronized (RefreshLoadingManager.class) {
                if (manager == null) {
                    manager = new RefreshLoadingManager();
                }
            }
        }
        return manager;
    }

    /**
     * The header class the lists use instead of the default arrow header; it needs a public
     * constructor taking a Context. Null goes back to the default.
     */
    public void setCusRefreshHeader(Class<? extends BaseRefreshHeader> headerClass) {
        this.cusRefreshHeaderClass = headerClass;
    }

    /**
     * A new instance of the registered header for this context, or null when none is registered
     * (or it cannot be made).
     */
    public View getCusRefreshHeader(Context context) {
        Class<? extends BaseRefreshHeader> headerClass = cusRefreshHeaderClass;
        if (headerClass == null || context == null) {
            return null;
        }
        try {
            Constructor<? extends BaseRefreshHeader> constructor = headerClass.getConstructor(Context.class);
            return constructor.newInstance(context);
        } catch (Exception e) {
            Log.e(TAG, "cannot create refresh header " + headerClass.getName(), e);
            return null;
        }
    }
}
