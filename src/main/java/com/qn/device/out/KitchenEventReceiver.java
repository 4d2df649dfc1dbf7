/*
 * Filters the kitchen link's broadcasts down to those whose MAC matches the device set through
 * setDevice, ignoring case. It forwards weight, connection state and error actions to the
 * listener. The device is volatile and read once per broadcast, so it can be replaced from another
 * thread, and until it is set every broadcast is dropped.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qingniu.scale.constant.BroadcastConst;
import com.qn.device.listener.QNBleKitchenDataListener;

/**
 * Turns the kitchen-scale link's broadcasts into QNBleKitchenDataListener calls for the kitchen
 * device being connected.
 */
class KitchenEventReceiver extends BroadcastReceiver {
    private final QNBleKitchenDataListener listener;
    /**
     * Starts as null, so onReceive does nothing until setDevice has been called.
     */
    private volatile QNBleKitchenDevice device;

    KitchenEventReceiver(QNBleKitchenDataListener listener) {
        this.listener = listener;
    }

    void setDevice(QNBleKitchenDevice device) {
        this.device = device;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        QNBleKitchenDevice currentDevice = device;
        String action = intent.getAction();
        if (currentDevice == null || action == null) {
            return;
        }
        String mac = intent.getStringExtra(BroadcastConst.EXTRA_MAC);
        if (mac == null || !mac.equalsIgnoreCase(currentDevice.getMac())) {
            return;
        }
        switch (action) {
            case BroadcastConst.ACTION_GET_FOOD_SCALE_DATA:
                listener.onGetBleKitchenWeight(currentDevice,
                        intent.getDoubleExtra(BroadcastConst.EXTRA_WEIGHT, 0),
                        intent.getBooleanExtra(BroadcastConst.EXTRA_STEADY, false));
                break;
            case BroadcastConst.ACTION_CONNECTION_STATE:
                listener.onBleKitchenStateChange(currentDevice,
                        intent.getIntExtra(BroadcastConst.EXTRA_STATE, BroadcastConst.STATE_DISCONNECTED));
                break;
            case BroadcastConst.ACTION_ERROR:
                listener.onBleKitchenError(currentDevice,
                        intent.getIntExtra(BroadcastConst.EXTRA_ERROR_CODE, BroadcastConst.ERROR_CONNECT_FAIL));
                break;
            default:
                break;
        }
    }
}
