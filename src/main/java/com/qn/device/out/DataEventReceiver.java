/*
 * Listens for the scale links' measurement broadcasts and forwards them to one
 * QNScaleDataListener, for the device and user set through the constructor or the setters. Each
 * broadcast must carry the current device's MAC, compared ignoring case, and is then dispatched by
 * action. State, live weight and battery pass straight through. A measured bean is recalculated
 * for the current user and wrapped as QNScaleData, and stored records are copied into
 * QNScaleStoreData. The device and user can be swapped from another thread while broadcasts
 * arrive, so both are volatile and onReceive reads each only once.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qingniu.scale.constant.BroadcastConst;
import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.BleUser;
import com.qingniu.scale.model.ScaleMeasuredBean;
import com.qn.device.listener.QNScaleDataListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the scale links' measurement broadcasts into QNScaleDataListener calls for the current
 * device and user. Broadcasts about another MAC, or arriving before a device is set, are dropped.
 */
class DataEventReceiver extends BroadcastReceiver {
    /**
     * Volatile so that a setDevice call on another thread is seen by the next onReceive; while it
     * is null, every broadcast is ignored.
     */
    private volatile QNBleDevice device;
    private volatile QNUser user;
    /**
     * Fixed for the receiver's life and called without a null check, so it must not be null.
     */
    private final QNScaleDataListener listener;

    DataEventReceiver(QNBleDevice device, QNUser user, QNScaleDataListener listener) {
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
        // Read once into a local, so the null check, the MAC match and every callback use the same
        // device even if setDevice runs meanwhile.
        QNBleDevice currentDevice = device;
        String action = intent.getAction();
        if (currentDevice == null || action == null) {
            return;
        }
        String mac = intent.getStringExtra(BroadcastConst.EXTRA_MAC);
        // A missing MAC extra drops the broadcast. The match ignores case, so the same address in
        // upper or lower case is accepted.
        if (mac == null || !mac.equalsIgnoreCase(currentDevice.getMac())) {
            return;
        }
        switch (action) {
            case BroadcastConst.ACTION_CONNECTION_STATE:
                listener.onScaleStateChange(currentDevice,
                        intent.getIntExtra(BroadcastConst.EXTRA_STATE, BroadcastConst.STATE_DISCONNECTED));
                break;
            case BroadcastConst.ACTION_GET_REAL_TIME_WEIGHT:
                // A missing weight extra arrives as 0.
                listener.onGetUnsteadyWeight(currentDevice, intent.getDoubleExtra(BroadcastConst.EXTRA_WEIGHT, 0));
                break;
            case BroadcastConst.ACTION_GET_REAL_TIME_DATA:
                onMeasured(currentDevice, intent.getSerializableExtra(BroadcastConst.EXTRA_MEASURED_BEAN));
                break;
            case BroadcastConst.ACTION_GET_STORE_DATA:
                onStored(currentDevice, intent.getSerializableExtra(BroadcastConst.EXTRA_STORE_DATA));
                break;
            case BroadcastConst.ACTION_GET_BATTERY_DATA:
                // Gives -1 when the extra is absent, which is the listener's value for a battery
                // level the scale could not report.
                listener.onGetElectric(currentDevice, intent.getIntExtra(BroadcastConst.EXTRA_BATTERY, -1));
                break;
            case BroadcastConst.ACTION_MEASURE_HEIGHT_FAIL:
                // The listener has no callback of its own for a failed height measurement, so it
                // is reported as a scale state with the STATE_HEIGHT_MEASURE_FAIL value.
                listener.onScaleStateChange(currentDevice, BroadcastConst.STATE_HEIGHT_MEASURE_FAIL);
                break;
            default:
                break;
        }
    }

    /**
     * The measurement is worked out for the current user (the link's own user when none is set).
     */
    private void onMeasured(QNBleDevice currentDevice, Serializable extra) {
        if (!(extra instanceof ScaleMeasuredBean)) {
            return;
        }
        ScaleMeasuredBean bean = (ScaleMeasuredBean) extra;
        // Read once, like the device, so the user override and the conversion below use the same
        // user.
        QNUser currentUser = user;
        if (currentUser != null) {
            // The bean keeps its own user when there is no current user or when toBleUser gives
            // null; otherwise the current user replaces it before anything is computed.
            BleUser bleUser = currentUser.toBleUser(currentUser);
            if (bleUser != null) {
                bean.setUser(bleUser);
            }
        }
        // generate() runs only after the user is set, so the body composition it yields reflects
        // that user; the QNUser is also handed to QNScaleData to keep.
        QNScaleData data = new QNScaleData().convertData(currentDevice, bean.generate().getData(), currentUser);
        listener.onGetScaleData(currentDevice, data);
    }

    private void onStored(QNBleDevice currentDevice, Serializable extra) {
        // Any extra that is not a List is dropped without calling the listener.
        if (!(extra instanceof List)) {
            return;
        }
        // Entries that are not BleScaleData are skipped, so the list passed on can be shorter than
        // the broadcast one or empty; an empty list is still delivered.
        List<QNScaleStoreData> storedList = new ArrayList<>();
        for (Object item : (List<?>) extra) {
            if (!(item instanceof BleScaleData)) {
                continue;
            }
            BleScaleData data = (BleScaleData) item;
            QNScaleStoreData stored = new QNScaleStoreData();
            stored.setDevice(currentDevice);
            stored.setWeight(data.getWeight());
            stored.setMeasureTime(data.getMeasureTime());
            stored.setResistance50(data.getResistance50());
            stored.setResistance500(data.getResistance500());
            stored.setHeartRate(data.getHeartRate());
            // The category comes from the current device rather than the stored record, so every
            // entry carries that device's category.
            stored.setScaleCategory(currentDevice.getScaleCategory());
            storedList.add(stored);
        }
        listener.onGetStoredScale(currentDevice, storedList);
    }
}
