/*
 * Gathers device and app facts for outgoing requests: model, package, version code, network type
 * and two header values. getUserAgent and getTortanexStrategy both end in toHeaderSafe, which
 * drops every character outside printable ASCII. Package data comes through getPackageInfo, which
 * turns a failed lookup into null; callers replace that null with 0 or an empty string. The
 * strategy cookie is read from the same preference file that SharePreferencesUtil wraps.
 */
package com.calsalio.basic.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.AppNetDelegate;

/**
 * <p>描述：系统与应用信息</p>
 */
public class SystemInfoUtils {

    /** SharedPreferences key under which AppDelegate stores the push strategy (hetTest). */
    private static final String KEY_STRATEGY = "strategy";

    /**
     * 手机型号
     */
    public static String getModelName() {
        // An empty string replaces a null model, so the concatenation in getUserAgent never writes
        // the word null.
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 应用versionCode，读取失败时为0
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 当前网络类型名称，例如"WIFI"或"MOBILE"；未联网时为空串
     */
    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "";
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        String name = info.getTypeName();
        // Upper-casing lets callers compare the result against fixed upper-case names whatever
        // case the platform uses.
        return name == null ? "" : name.toUpperCase();
    }

    /**
     * 请求头User-Agent：包名/版本名 (Android 系统版本; 型号; appId)。
     * Only printable ASCII is kept, because OkHttp rejects other characters in header values.
     */
    public static String getUserAgent(Context context, String appId) {
        String packageName = "";
        String versionName = "";
        if (context != null) {
            packageName = context.getPackageName();
            PackageInfo info = getPackageInfo(context);
            if (info != null && info.versionName != null) {
                versionName = info.versionName;
            }
        }
        // For package a.b at version 1.2 on Android 10 with model X and appId 30, this gives
        // "a.b/1.2 (Android 10; X; appId 30)". A null context leaves both sides of the "/" empty.
        String ua = packageName + "/" + versionName
                + " (Android " + Build.VERSION.RELEASE + "; " + getModelName()
                + "; appId " + (appId == null ? "" : appId) + ")";
        return toHeaderSafe(ua);
    }

    /**
     * 请求头cookie：取AppDelegate保存的策略号，形如"hetTest=值"；未保存时为空串
     */
    public static String getTortanexStrategy() {
        Context context = AppDelegate.getAppContext();
        if (context == null) {
            // AppNetDelegate is the fallback holder; with neither context set there is no
            // preference file to read, so the result is empty.
            context = AppNetDelegate.getAppContext();
        }
        if (context == null) {
            return "";
        }
        String strategy = SharePreferencesUtil.getString(context, KEY_STRATEGY);
        if (TextUtils.isEmpty(strategy)) {
            return "";
        }
        return toHeaderSafe("hetTest=" + strategy);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String toHeaderSafe(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // 0x20 up to 0x7e is printable ASCII, space included. Tabs, line breaks and non-ASCII
            // characters, such as those in a localised model name, are dropped, not replaced.
            if (c >= 0x20 && c < 0x7f) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
