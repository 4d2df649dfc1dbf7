/*
 * Writes info logs under one fixed tag, putting the text "null" in place of a null message.
 */
package com.calsalio.bluetoothbase.utils;

import android.util.Log;

/**
 * <p>描述：蓝牙日志</p>
 */
public class BleLog {

    private static final String TAG = "ViseBle";

    public static void i(String msg) {
        Log.i(TAG, msg == null ? "null" : msg);
    }
}
