// Stands in for the scale SDK's internals (com.qingniu.qnble.utils; no registry serves them): phone
// Bluetooth, permission and location checks over android.bluetooth and the package manager.
package com.qingniu.qnble.utils;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

public final class BleUtils {
    /**
     * Set through QNBleApi.setIgnoreAdvertise for the scan, which waits on the licence check (see
     * BleScanService).
     */
    private static volatile boolean ignoreAdvertise;

    private BleUtils() {
    }

    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null && manager.getAdapter() != null) {
            return manager.getAdapter();
        }
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * True when the phone has Bluetooth LE and an adapter.
     */
    public static boolean isSupportBLE(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        return getBluetoothAdapter(context) != null;
    }

    public static boolean isEnable(Context context) {
        BluetoothAdapter adapter = getBluetoothAdapter(context);
        try {
            return adapter != null && adapter.isEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Android 12 mode: the phone runs Android 12 or later and the app targets it, so Bluetooth uses
     * the BLUETOOTH_SCAN / BLUETOOTH_CONNECT permissions and needs no location.
     */
    public static boolean isRunOnAndroid12Mode(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.S;
    }

    public static boolean hasBlePermission(Context context) {
        if (isRunOnAndroid12Mode(context)) {
            return granted(context, Manifest.permission.BLUETOOTH_SCAN)
                    && granted(context, Manifest.permission.BLUETOOTH_CONNECT);
        }
        return granted(context, Manifest.permission.BLUETOOTH)
                && granted(context, Manifest.permission.BLUETOOTH_ADMIN);
    }

    public static boolean hasLocationPermission(Context context) {
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Whether location services are switched on; before Android 9 either provider counts.
     */
    public static boolean isLocationOpen(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return manager.isLocationEnabled();
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void setIgnoreAdvertise(boolean ignore) {
        ignoreAdvertise = ignore;
    }

    private static boolean granted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
