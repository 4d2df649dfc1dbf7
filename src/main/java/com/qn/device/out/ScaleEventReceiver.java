/*
 * Receives the scale library's broadcasts and forwards those for the current device to one
 * listener. onReceive reads the device once and drops intents that lack an action or whose MAC
 * differs, ignoring case. It then maps each action either to readSnComplete or to event, which
 * picks a code and flips its sign on failure. setDevice and setUser swap targets while the
 * receiver stays registered; the fields are volatile, so a broadcast sees the newest device.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qingniu.scale.constant.BroadcastConst;
import com.qn.device.listener.QNScaleDataListener;

/**
 * Turns the scale events of user-management scales into QNScaleDataListener calls for the current
 * device. Serial numbers (the scale's and a bow scale's) go to readSnComplete; every other event
 * goes to onScaleEventChange with the code below, negated when the scale reported a failure.
 * <pre>
 * 1 user registered   2 users deleted        3 user-defined delete   4 visitor measured
 * 5 user info synced  6 bow location received 7 factory reset        8 identify weight updated
 * 9 user scale configuration set
 * </pre>
 */
class ScaleEventReceiver extends BroadcastReceiver {
    /**
     * Event codes handed to onScaleEventChange; a failure arrives as the negative, so -1 is a
     * failed registration.
     */
    static final int EVENT_USER_REGISTERED = 1;
    static final int EVENT_USERS_DELETED = 2;
    static final int EVENT_USER_DEFINED_DELETE = 3;
    static final int EVENT_VISIT_USER = 4;
    static final int EVENT_SYNC_USER_INFO = 5;
    static final int EVENT_BOW_LOCATION = 6;
    static final int EVENT_RESET = 7;
    static final int EVENT_IDENTIFY_WEIGHT = 8;
    static final int EVENT_USER_SCALE_CONFIG = 9;

    private volatile QNBleDevice device;
    private volatile QNUser user;
    /**
     * Final and set once, so every event goes to the listener given at construction.
     */
    private final QNScaleDataListener listener;

    ScaleEventReceiver(QNBleDevice device, QNUser user, QNScaleDataListener listener) {
        this.device = device;
        this.user = user;
        this.listener = listener;
    }

    void setDevice(QNBleDevice device) {
        this.device = device;
    }

    void setUser(QNUser user) {
        this.user = user;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Copied into a local so one broadcast uses one device even if setDevice runs meanwhile; a
        // null device drops the event.
        QNBleDevice currentDevice = device;
        String action = intent.getAction();
        if (currentDevice == null || action == null) {
            return;
        }
        String mac = intent.getStringExtra(BroadcastConst.EXTRA_MAC);
        // A broadcast without a MAC is dropped, and "aa:bb" matches "AA:BB".
        if (mac == null || !mac.equalsIgnoreCase(currentDevice.getMac())) {
            return;
        }
        switch (action) {
            // Both serial-number actions carry the text in EXTRA_TEXT and reach the same callback.
            case BroadcastConst.ACTION_GET_SN:
            case BroadcastConst.ACTION_GET_WSP_BOW_SN:
                listener.readSnComplete(currentDevice, intent.getStringExtra(BroadcastConst.EXTRA_TEXT));
                break;
            // Where a WSP action and a VA action share a case, both report the same event code, so
            // the listener cannot tell the scale families apart by code.
            case BroadcastConst.ACTION_GET_USER_REGISTER_DATA:
            case BroadcastConst.ACTION_VA_USER_REGISTER_DATA:
                event(currentDevice, EVENT_USER_REGISTERED, intent);
                break;
            case BroadcastConst.ACTION_GET_USER_DELETE_DATA:
            case BroadcastConst.ACTION_VA_USER_DELETE_DATA:
                event(currentDevice, EVENT_USERS_DELETED, intent);
                break;
            case BroadcastConst.ACTION_GET_USER_DEFINED_DELETE_DATA:
                event(currentDevice, EVENT_USER_DEFINED_DELETE, intent);
                break;
            case BroadcastConst.ACTION_GET_USER_VISIT_DATA:
            case BroadcastConst.ACTION_VA_USER_VISIT_DATA:
                event(currentDevice, EVENT_VISIT_USER, intent);
                break;
            case BroadcastConst.ACTION_ON_SYNC_USER_INFO_COMPLETE:
                event(currentDevice, EVENT_SYNC_USER_INFO, intent);
                break;
            case BroadcastConst.ACTION_GET_WSP_BOW_LOCATION:
                event(currentDevice, EVENT_BOW_LOCATION, intent);
                break;
            case BroadcastConst.ACTION_GET_WSP_RESET_RESULT:
                event(currentDevice, EVENT_RESET, intent);
                break;
            case BroadcastConst.ACTION_UPDATE_IDENTIFY_WEIGHT_RESULT:
                event(currentDevice, EVENT_IDENTIFY_WEIGHT, intent);
                break;
            case BroadcastConst.ACTION_SET_USER_SCALE_CONFIG_RESULT:
                event(currentDevice, EVENT_USER_SCALE_CONFIG, intent);
                break;
            default:
                // Connection states are reported by DataEventReceiver.
                break;
        }
    }

    private void event(QNBleDevice currentDevice, int code, Intent intent) {
        // A missing EXTRA_SUCCESS counts as success; a failed user-defined delete arrives as -3.
        boolean success = intent.getBooleanExtra(BroadcastConst.EXTRA_SUCCESS, true);
        listener.onScaleEventChange(currentDevice, success ? code : -code);
    }
}
