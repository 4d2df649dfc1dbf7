/*
 * Funnels both public methods into one private show that drops empty requests, switches to the
 * main thread when needed, and keeps the last toast in a static field so the next one can cancel
 * it.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toast of the SDK pages. May be called from any thread; the toast is shown on the main
 * thread, and a new one replaces the one still on screen.
 */
public class CommonToast {

    /**
     * Posts work onto the main thread when a caller is on another thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside makeAndShow, which always runs on the main thread.
     */
    private static Toast sToast;

    public static void showToast(Context context, String msg) {
        show(context, msg);
    }

    public static void showShortToast(Context context, String msg) {
        show(context, msg);
    }

    /**
     * Nothing is shown without a context or for an empty message.
     */
    private static void show(Context context, final String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context keeps the static toast from holding on to an activity.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Already on the main thread, the toast is made at once instead of waiting for a posted
        // run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeAndShow(appContext, msg);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    makeAndShow(appContext, msg);
                }
            });
        }
    }

    private static void makeAndShow(Context context, String msg) {
        if (sToast != null) {
            // Cancelling first removes the previous toast at once instead of letting it finish its
            // time.
            sToast.cancel();
        }
        sToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
