/*
 * Picks the Bluetooth permissions by Android version, then checks or requests them. From Android
 * 12 (API level S) the pair is scan and connect, and both must be granted. Before that the pair is
 * fine and coarse location, and either one is enough. requestBelPermission always asks for the
 * whole pair, and the answer comes back on request code 1.
 */
package com.meltezo.yolanda.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 蓝牙扫描所需权限：Android 12 起为附近设备权限（扫描、连接），之前为定位权限。
 */
public class PermissionHelper {

    /**
     * Request code the permission result comes back with (ShadowBleActivity handles 1).
     */
    private static final int REQUEST_CODE_BLE = 1;

    private PermissionHelper() {
    }

    private static String[] blePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    /**
     * 是否已有蓝牙扫描所需权限
     */
    public static boolean checkBlePermission(Context context) {
        // Below API 23 permissions are granted at install, so this returns true before the context
        // is even looked at.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // A null context counts as not granted, but only from API 23 on.
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            for (String permission : blePermissions()) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        // Before Android 12 either location permission lets the phone scan.
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请蓝牙扫描所需权限，结果以请求码1回到 activity 的 onRequestPermissionsResult
     */
    public static void requestBelPermission(Activity activity) {
        String[] permissions = blePermissions();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Granted at install time: answer at once so the activity can go on.
            int[] grantResults = new int[permissions.length];
            // The activity's callback runs right away, inside this call, instead of later.
            activity.onRequestPermissionsResult(REQUEST_CODE_BLE, permissions, grantResults);
            return;
        }
        // Reached only on API 23 and above, where Activity.requestPermissions exists.
        activity.requestPermissions(permissions, REQUEST_CODE_BLE);
    }
}
