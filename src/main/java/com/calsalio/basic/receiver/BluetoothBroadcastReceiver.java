package com.calsalio.basic.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calsalio.basic.base.RxManage;
import com.calsalio.log.Logc;

/**
 * <p>描述：系统蓝牙开关广播</p>
 * Registered on the Application by AppDelegate.init(). When the adapter has finished turning on
 * or off it posts "ble_available" on RxManage with 1 (on) or 0 (off), the same values the H5
 * bridge reports from getBluetoothAdapterState; H5 pages that called
 * onBluetoothAdapterStateChange receive it. Package-added broadcasts are only logged.
 */
public class BluetoothBroadcastReceiver extends BroadcastReceiver {

    public static final String EVENT_BLE_AVAILABLE = "ble_available";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            Logc.d("bluetooth state changed: " + state);
            if (state == BluetoothAdapter.STATE_ON) {
                RxManage.getInstance().post(EVENT_BLE_AVAILABLE, 1);
            } else if (state == BluetoothAdapter.STATE_OFF) {
                RxManage.getInstance().post(EVENT_BLE_AVAILABLE, 0);
            }
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            Logc.d("package added: " + intent.getDataString());
        }
    }
}
