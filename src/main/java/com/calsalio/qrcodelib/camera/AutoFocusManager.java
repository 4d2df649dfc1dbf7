/*
 * Drives repeated focus passes for cameras in auto or macro mode. start calls focus, the camera's
 * onAutoFocus callback posts the next focus on the main looper, and stop breaks that loop. The
 * stopped and focusing flags are shared by the callback, the posted task and start/stop, which all
 * hold the object's lock.
 */
package com.calsalio.qrcodelib.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Keeps a camera in auto or macro focus mode refocusing: after each focus pass the next one is
 * asked for 1.5 s later. Cameras in continuous focus modes focus by themselves and are left
 * alone.
 */
final class AutoFocusManager implements Camera.AutoFocusCallback {
    private static final String TAG = AutoFocusManager.class.getSimpleName();

    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    /**
     * Decided once from the focus mode at construction; a later mode change is not seen.
     */
    private final boolean useAutoFocus;
    private final Camera camera;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean stopped;
    /**
     * True while a focus pass is in progress, so focus never starts a second pass on top of it.
     */
    private boolean focusing;

    private final Runnable focusTask = new Runnable() {
        @Override
        public void run() {
            focus();
        }
    };

    AutoFocusManager(Camera camera) {
        this.camera = camera;
        String currentFocusMode = camera.getParameters().getFocusMode();
        useAutoFocus = Camera.Parameters.FOCUS_MODE_AUTO.equals(currentFocusMode)
                || Camera.Parameters.FOCUS_MODE_MACRO.equals(currentFocusMode);
        Log.i(TAG, "Current focus mode '" + currentFocusMode + "'; use auto focus? " + useAutoFocus);
        start();
    }

    @Override
    public synchronized void onAutoFocus(boolean success, Camera theCamera) {
        // The outcome is ignored; whether it succeeded or not, another pass follows after the
        // interval.
        focusing = false;
        scheduleNext();
    }

    private synchronized void scheduleNext() {
        if (!stopped) {
            // Removing first keeps at most one focus task pending.
            handler.removeCallbacks(focusTask);
            handler.postDelayed(focusTask, AUTO_FOCUS_INTERVAL_MS);
        }
    }

    synchronized void start() {
        if (useAutoFocus) {
            stopped = false;
            focus();
        }
    }

    private synchronized void focus() {
        if (!useAutoFocus || stopped || focusing) {
            return;
        }
        try {
            camera.autoFocus(this);
            focusing = true;
        } catch (RuntimeException re) {
            // Some cameras refuse while the preview restarts; try again later.
            Log.w(TAG, "Unexpected exception while focusing", re);
            scheduleNext();
        }
    }

    synchronized void stop() {
        // Set before cancelling so that a late callback or posted task does nothing; start clears
        // it again.
        stopped = true;
        handler.removeCallbacks(focusTask);
        if (useAutoFocus) {
            try {
                camera.cancelAutoFocus();
            } catch (RuntimeException re) {
                Log.w(TAG, "Unexpected exception while cancelling focusing", re);
            }
        }
        // Cleared so that a later start is not blocked by the pass that cancelAutoFocus ended.
        focusing = false;
    }
}
