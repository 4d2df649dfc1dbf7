/*
 * Thin static wrappers over one private SharedPreferences file. Every call looks the file up again
 * through getSp, so callers keep no handle, and any Context of the app reaches the same data.
 * Writes use apply, which updates the in-memory copy at once and saves to disk in the background,
 * so a get right after a put already sees the new value.
 */
package com.calsalio.basic.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p>描述：SharedPreferences存取工具</p>
 * All values live in one preference file of the app. A missing key reads as null (String),
 * false (boolean), -1 (int) or 0 (long). Writing a null String removes the key.
 */
public class SharePreferencesUtil {

    private static final String FILE_NAME = "het_share_data";

    private static SharedPreferences getSp(Context context) {
        // Going through the application context means an Activity, Service or application passed
        // in all yield the same file.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getSp(context).getString(key, null);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getSp(context).getBoolean(key, false);
    }

    public static void putInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getSp(context).getInt(key, -1);
    }

    public static void putLong(Context context, String key, long value) {
        getSp(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return getSp(context).getLong(key, 0L);
    }

    public static void removeKey(Context context, String key) {
        getSp(context).edit().remove(key).apply();
    }
}
