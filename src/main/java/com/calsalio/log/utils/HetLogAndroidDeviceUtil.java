/*
 * Gathers the device and app details placed in log records: device id, app version and package,
 * model, OS version, network type and screen size. Every method that needs a Context returns a
 * fixed fallback for null instead of throwing: an empty string, NONE or 0. The network lookups
 * also turn a SecurityException into a fallback.
 */
package com.calsalio.log.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 类说明：日志记录用到的设备与应用信息
 */
public class HetLogAndroidDeviceUtil {

    /**
     * 设备标识（ANDROID_ID），取不到时返回空串
     */
    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getVersionName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A missing package and a null versionName both give an empty string.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    /** 手机型号 */
    public static String getModel() {
        return Build.MODEL;
    }

    /** 系统版本号，如 13 */
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 网络类型：WIFI、ETHERNET、2G/3G/4G/5G、MOBILE（蜂窝但无法细分）、NONE
     */
    public static String getNetworkType(Context context) {
        if (context == null) {
            return "NONE";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return "NONE";
            }
            // getActiveNetwork needs API 23 and network-state permission. Without the permission,
            // the SecurityException handler below returns NONE.
            Network network = cm.getActiveNetwork();
            NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
            if (caps == null) {
                return "NONE";
            }
            // The order matters. A network with both Wi-Fi and cellular transports is reported as
            // WIFI, and one with Ethernet and cellular as ETHERNET.
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "WIFI";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return "ETHERNET";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return getMobileGeneration(context);
            }
            // A network with none of these three transports is reported as NONE.
            return "NONE";
        } catch (SecurityException e) {
            return "NONE";
        }
    }

    /**
     * Reached only for cellular networks. It relies on getDataNetworkType, which is available from
     * API 24.
     */
    private static String getMobileGeneration(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "MOBILE";
            }
            // Maps each radio technology to a generation, for example LTE to 4G and HSPAP to 3G.
            // IWLAN counts as 4G, and any other code falls back to MOBILE.
            switch (tm.getDataNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                default:
                    return "MOBILE";
            }
        } catch (SecurityException e) {
            // API 30 起读取数据网络类型需要电话权限
            return "MOBILE";
        }
    }

    /** 屏幕宽度，像素 */
    public static int getResolution_Width(Context context) {
        // Returns 0 when there is no context. Otherwise the value comes from the resources'
        // display metrics.
        return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 屏幕高度，像素 */
    public static int getResolution_Height(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().heightPixels;
    }
}
