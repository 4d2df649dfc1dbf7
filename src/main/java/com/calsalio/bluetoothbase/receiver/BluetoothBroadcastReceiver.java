/*
 * Listens for adapter state broadcasts and passes only the switch-off event on to the
 * ViseBluetooth singleton; every other state is only logged.
 */
package com.calsalio.bluetoothbase.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.utils.BleLog;

/**
 * <p>描述：蓝牙开关广播</p>
 * 蓝牙关闭时通知 {@link ViseBluetooth}：连接中的连接报失败，已连接的报断开，以便上层重连或提示打开蓝牙
 */
public class BluetoothBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        // ERROR is the fallback for a missing extra; it never equals STATE_OFF, so such an intent
        // does nothing beyond logging.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        BleLog.i("bluetooth state changed: " + state);
        if (state == BluetoothAdapter.STATE_OFF) {
            ViseBluetooth.getInstance().onBluetoothDisabled();
        }
    }
}
