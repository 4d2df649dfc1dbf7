/*
 * Static checks made before scanning or connecting: whether BLE hardware and an adapter are
 * present, whether the adapter is on, and whether location services are off. It also normalizes
 * MAC addresses. A null context counts as unsupported, disabled, or location off.
 */
package com.calsalio.bluetoothbase.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

/**
 * <p>描述：蓝牙基础工具</p>
 */
public class BleUtil {

    /**
     * 手机是否支持BLE（有BLE硬件特性且有蓝牙适配器）
     */
    public static boolean isSupportBle(Context context) {
        // The LE feature flag is checked first because an adapter alone does not mean LE support,
        // and both must hold.
        if (context == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        return getAdapter(context) != null;
    }

    /**
     * 蓝牙是否已打开
     */
    public static boolean isBleEnable(Context context) {
        if (context == null) {
            return false;
        }
        BluetoothAdapter adapter = getAdapter(context);
        return adapter != null && adapter.isEnabled();
    }

    /**
     * 是否需要打开定位服务：GPS 与网络定位都关闭时返回 true。
     * Android 6.0 及以上扫描 BLE 需要开启定位服务，调用方据此弹出打开定位的提示。
     */
    public static boolean isLocationOff(Context context) {
        if (context == null) {
            return true;
        }
        // A missing LocationManager is treated as location off, so the caller still shows its
        // prompt.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return true;
        }
        // From API 28 the single location switch is queried directly; older versions infer it from
        // the GPS and network providers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return !locationManager.isLocationEnabled();
        }
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return !gps && !network;
    }

    /**
     * 规范 MAC 地址为大写冒号分隔形式，如 "aabbccddeeff" 或 "AA-BB-CC-DD-EE-FF" -> "AA:BB:CC:DD:EE:FF"；
     * 不是 12 位十六进制（可带统一分隔符）时返回 null
     */
    public static String convertValidMac(String mac) {
        if (mac == null) {
            return null;
        }
        mac = mac.trim();
        // For the bare 12-digit form, the regex adds a colon after every pair except the last, so
        // "aabbccddeeff" becomes "aa:bb:cc:dd:ee:ff" and passes on to the 17-character check.
        if (mac.length() == 12 && mac.matches("[A-Fa-f0-9]{12}")) {
            mac = mac.replaceAll(".{2}(?!$)", "$0:");
        }
        if (mac.length() == 17) {
            // The third character is taken as the separator, and the pattern needs it in all five
            // places, so "AA:BB-CC:DD:EE:FF" is rejected. Quoting keeps a separator such as "."
            // literal.
            char symbol = mac.charAt(2);
            String regular = "^[A-Fa-f0-9]{2}(" + java.util.regex.Pattern.quote(String.valueOf(symbol)) + "[A-Fa-f0-9]{2}){5}$";
            if (mac.matches(regular)) {
                return mac.replace(symbol, ':').toUpperCase();
            }
        }
        return null;
    }

    /**
     * Null when the Bluetooth system service is unavailable, so callers report no support instead
     * of throwing.
     */
    private static BluetoothAdapter getAdapter(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return bluetoothManager == null ? null : bluetoothManager.getAdapter();
    }
}
