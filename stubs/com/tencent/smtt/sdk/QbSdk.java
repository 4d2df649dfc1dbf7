// Stands in for the Tencent X5 core loader (com.tencent.smtt.sdk.QbSdk; no registry serves the TBS SDK).
// Nothing is downloaded or loaded: the web views run on the system web view, which is there at once,
// so the init call just reports ready.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {

    /** Told when the core is ready and when web views can be made. */
    public interface PreInitCallback {
        void onCoreInitFinished();

        /** @param isX5Core true when the X5 core is in use, false when the system web view is */
        void onViewInitFinished(boolean isX5Core);
    }

    private QbSdk() {
    }

    /**
     * Prepares the web view core. As with X5, the callback comes later on the main thread: core
     * ready, then views ready on the system web view (isX5Core false).
     */
    public static void initX5Environment(Context context, final PreInitCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCoreInitFinished();
                callback.onViewInitFinished(false);
            }
        });
    }
}
