/*
 * Shows short or long toasts through one shared Toast reference. show filters out empty input and
 * switches to the application context. It then either calls makeAndShow directly or posts it to
 * MAIN. makeAndShow only ever runs on the main thread, so sToast is read and written by that
 * thread alone and needs no lock.
 */
package com.calsalio.basic.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * <p>描述：Toast工具</p>
 * May be called from any thread; the toast is shown on the main thread. A new toast replaces the
 * one still on screen, so quick repeats do not queue up.
 */
public class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast sToast;

    public static void showToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * Nothing is shown without a context or for an empty message.
     */
    private static void show(Context context, final String msg, final int duration) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // A posted Runnable captures this context; using the application context keeps it from
        // holding a finished Activity reachable while the post waits.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeAndShow(appContext, msg, duration);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    makeAndShow(appContext, msg, duration);
                }
            });
        }
    }

    private static void makeAndShow(Context context, String msg, int duration) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context, msg, duration);
        sToast.show();
    }
}
