/*
 * Delivers device config, run and warm strings, status changes and errors to the main thread
 * through a Handler on the main Looper, where subclasses handle them in the abstract hooks. The
 * stop flag gates only the three string updates. Errors and status changes are always delivered,
 * and only two statuses reach a hook.
 */
package com.calsalio.device.logic.control.callback;

import android.os.Handler;
import android.os.Looper;

import com.calsalio.device.logic.control.manager.DeviceStatusEnum;
import com.calsalio.log.Logc;

public abstract class OnUpdateInView {

    private Handler mDelivery = new Handler(Looper.getMainLooper());

    private boolean bStopUpdateView = false;

    /**
     * Passing true makes updateConfig, updateRun and updateWarm return without posting; other
     * updates are unaffected.
     */
    public void setUpdateViewStatus(boolean bUpdateView) {
        bStopUpdateView = bUpdateView;
    }

    public void updateConfig(final String config) {
        if (bStopUpdateView)
            return;
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onUpdateConfig(config);
            }
        });
    }

    public void updateRun(final String run) {
        if (bStopUpdateView)
            return;
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onUpdateRun(run);
            }
        });
    }

    public void updateWarm(final String warm) {
        if (bStopUpdateView)
            return;
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onUpdateWarm(warm);
            }
        });
    }

    protected abstract void onUpdateConfig(String config);

    protected abstract void onUpdateWarm(String warm);

    protected abstract void onUpdateRun(String data);

    /**
     * Default handling prints the stack trace and ignores null. When reached through updateError
     * it runs on the main thread.
     */
    protected void onError(Throwable throwable) {
        if (null != throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Not gated by the stop flag, and the message is passed on even when null.
     */
    public void onNoThisDeviceError(final String message) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onDeviceError(message);
            }
        });
    }

    protected abstract void onDeviceError(String message);

    /**
     * Empty hook; updateDeviceStatus does not call it.
     */
    public void onDeviceStatus(DeviceStatusEnum status) {

    }

    /**
     * Every status is logged on the calling thread before filtering. Only OFFLINE and
     * SERVER_ONLINE are posted, and any other status stops after the log.
     */
    public void updateDeviceStatus(final DeviceStatusEnum status) {
        Logc.w(" uu. updateDeviceStatus:" + status);
        if (status == DeviceStatusEnum.OFFLINE) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    Logc.w(" 大循环离线 updateDeviceStatus:" + String.valueOf(status));
                    onDeviceOffline();
                }
            });
        } else if(status == DeviceStatusEnum.SERVER_ONLINE) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceOnline();
                }
            });
        }
    }

    protected abstract void onDeviceOffline();

    protected abstract void onDeviceOnline();

    /**
     * Always posted, even with a null throwable, which the default onError then skips.
     */
    public void updateError(final Throwable throwable) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onError(throwable);
            }
        });
    }
}
