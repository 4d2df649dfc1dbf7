/*
 * Counts down to finishing the host activity on the main thread, restarting on each onActivity. A
 * battery receiver, registered in onResume and removed in onPause, keeps onBattery current and
 * stops or restarts the countdown. The countdown also starts in the constructor and again on each
 * resume. Every change goes through cancel first, so at most one finish is ever pending.
 */
package com.calsalio.qrcodelib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Closes the scan screen after five minutes without a scan, so a forgotten scanner does not keep
 * the camera running; not while the phone is charging.
 */
public final class InactivityTimer {
    private static final String TAG = InactivityTimer.class.getSimpleName();

    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final BroadcastReceiver powerStatusReceiver;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean registered;
    /**
     * Assumed true until the first battery broadcast, so the countdown runs from construction.
     */
    private boolean onBattery = true;

    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "Finishing activity due to inactivity");
            activity.finish();
        }
    };

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        powerStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    // 0 means the phone runs on battery.
                    onBattery = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) <= 0;
                    if (onBattery) {
                        onActivity();
                    } else {
                        cancel();
                    }
                }
            }
        };
        onActivity();
    }

    /**
     * Something happened (a scan, the screen came back): the five minutes start again.
     */
    public synchronized void onActivity() {
        cancel();
        if (onBattery) {
            handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
        }
    }

    /**
     * Stops the countdown while the screen is away and releases the receiver; the registered flag
     * keeps a second pause from unregistering twice.
     */
    public synchronized void onPause() {
        cancel();
        if (registered) {
            try {
                activity.unregisterReceiver(powerStatusReceiver);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "PowerStatusReceiver was never registered?");
            }
            registered = false;
        }
    }

    public synchronized void onResume() {
        if (!registered) {
            // Battery-changed is a sticky broadcast, so onReceive runs right after registering,
            // with the current plug state.
            activity.registerReceiver(powerStatusReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            registered = true;
        }
        onActivity();
    }

    private synchronized void cancel() {
        handler.removeCallbacks(finishTask);
    }

    /**
     * Cancels the countdown only; the receiver is left to onPause.
     */
    public void shutdown() {
        cancel();
    }
}
