/*
 * Throttles the sends of a control SDK before they reach ISendRule. Under the object lock,
 * notifyData either sends at once or replaces the pending send. flushRunnable is posted once per
 * pending batch; it takes the pending send under the same lock and emits it. Both paths stamp
 * lastSendTime, and onSendData always runs outside the lock.
 */
package com.calsalio.device.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.calsalio.device.sdk.callback.ISendRule;
import com.calsalio.device.sdk.callback.OnSendListener;

/**
 * Send-rate rule of a control SDK: at most one send per INTERVAL ms. A send that comes at least
 * INTERVAL ms after the previous one goes out at once, on the caller's thread. One that comes
 * sooner is held and goes out on the main thread when the interval has passed; if more arrive in
 * the meantime, only the newest is kept (a page sending while a slider moves ends with its final
 * value), and the replaced ones are dropped without a callback.
 */
public class SenderRule {

    private static final long INTERVAL = 1000;

    private final ISendRule sendRule;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private long lastSendTime = 0;
    /**
     * False until the first send, so that first send never waits.
     */
    private boolean hasLastSend = false;
    private Object pendingData;
    private OnSendListener pendingListener;
    private boolean hasPending = false;

    private final Runnable flushRunnable = new Runnable() {
        @Override
        public void run() {
            Object data;
            OnSendListener listener;
            synchronized (SenderRule.this) {
                // Returns early if nothing is pending, so a stray run sends nothing.
                if (!hasPending) {
                    return;
                }
                data = pendingData;
                listener = pendingListener;
                pendingData = null;
                pendingListener = null;
                hasPending = false;
                // The interval counts from the actual send, so a burst yields sends about 1000 ms
                // apart.
                lastSendTime = SystemClock.uptimeMillis();
                hasLastSend = true;
            }
            sendRule.onSendData(data, listener);
        }
    };

    public SenderRule(ISendRule sendRule) {
        this.sendRule = sendRule;
    }

    public void notifyData(Object data, OnSendListener listener) {
        long now = SystemClock.uptimeMillis();
        synchronized (this) {
            // Example: last send at 10000 and now 10400 gives wait 600, so the data is held; now
            // 11200 gives -200, so it is sent at once.
            long wait = hasLastSend ? lastSendTime + INTERVAL - now : 0;
            // Even once the interval has passed, new data joins any pending send instead of
            // overtaking it, so the latest value is still the one sent.
            if (!hasPending && wait <= 0) {
                lastSendTime = now;
                hasLastSend = true;
            } else {
                boolean scheduled = hasPending;
                pendingData = data;
                pendingListener = listener;
                hasPending = true;
                // Only the first held send posts flushRunnable; later ones just replace the data
                // it will read.
                if (!scheduled) {
                    mHandler.postDelayed(flushRunnable, Math.max(wait, 0));
                }
                return;
            }
        }
        // An immediate send runs outside the lock, on the caller's thread.
        sendRule.onSendData(data, listener);
    }
}
