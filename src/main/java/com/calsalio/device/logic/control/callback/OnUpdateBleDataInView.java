/*
 * Moves Bluetooth device updates from whatever thread reports them onto the Android main thread,
 * where the subclass's abstract hooks run. Each public update method wraps its hook call in a
 * Runnable and posts it to a Handler bound to the main Looper, so hooks run in posting order. The
 * stop flag silences only the data and JSON updates. Status, error, ready and power updates are
 * still delivered, and null error or ready messages are dropped.
 */
package com.calsalio.device.logic.control.callback;

import android.os.Handler;
import android.os.Looper;

import com.calsalio.device.logic.control.manager.BleStatusEnum;

public abstract class OnUpdateBleDataInView {

    /**
     * Bound to the main Looper rather than the current thread's, so an instance can be built on
     * any thread and still deliver on the UI thread.
     */
    private Handler mDelivery = new Handler(Looper.getMainLooper());

    private boolean bStopUpdateView = false;

    /**
     * Passing true stops updateData and updateJson from posting. The check happens when the update
     * is called, so runnables posted earlier still run.
     */
    public void setUpdateViewStatus(boolean bUpdateView) {
        bStopUpdateView = bUpdateView;
    }


    protected abstract void onUpdateData(final int messageId, final byte[] result);
    protected abstract void onUpdateJson(final int messageId, final String result);
    protected abstract void onDeviceOffline();
    protected abstract void onDeviceReconnect();
    protected abstract void onDeviceOnline();
    protected abstract void onDeviceError(final String message);
    protected abstract void onDeviceOk(final String mac);
    protected abstract void onPowerChange(final int power);

    public void updateData(final int messageId, final byte[] result) {
        if (bStopUpdateView)
            return;
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onUpdateData(messageId, result);
            }
        });
    }
    public void updateJson(final int messageId, final String result) {
        if (bStopUpdateView)
            return;
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onUpdateJson(messageId, result);
            }
        });
    }

    /**
     * Only OFFLINE, ONLINE and RECONNECT reach a hook; any other status is ignored. The stop flag
     * is not consulted here.
     */
    public void updateDeviceStatus(BleStatusEnum status) {
        if (status == BleStatusEnum.OFFLINE) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceOffline();
                }
            });
        } else if(status == BleStatusEnum.ONLINE) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceOnline();
                }
            });
        }else if(status == BleStatusEnum.RECONNECT){
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceReconnect();
                }
            });
        }
    }

    /**
     * A null message is dropped without calling onDeviceError.
     */
    public void updateDeviceError(final String msg) {
        if(msg != null){
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceError(msg);
                }
            });
        }
    }

    /**
     * Default is empty and, unlike the other update methods, is not posted: an override runs on
     * the caller's thread.
     */
    public void onProtocolReady(final String controlProtocolJson) {


    }
    /**
     * A null mac is dropped, so onDeviceOk always receives a non-null address.
     */
    public void updateDeviceReady(final String mac){
        if(mac != null){
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceOk(mac);
                }
            });
        }
    }

    /**
     * Always posted, since neither the stop flag nor any value check applies.
     */
    public void updateDevicePower(final int power){
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onPowerChange(power);
            }
        });
    }



}
