/*
 * Hands out one shared instance, created on the first call under a class lock; the volatile field
 * lets later callers see the finished instance without locking.
 */
package com.calsalio.recyclerview.manager;

import android.content.Context;
import android.view.View;

/**
 * App-wide choice of the refresh header used by the lists that ask for it. The app registers
 * none, so the lists keep their default arrow header.
 */
public class RefreshLoadingManager {

    private static volatile RefreshLoadingManager manager;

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
     * The registered header for this context: null, as none is registered.
     */
    public View getCusRefreshHeader(Context context) {
        // Callers must handle null and fall back to their own header.
        return null;
    }
}
