/*
 * Logging front end for modules with debug, info, warn and error levels. Each call first checks
 * the public DEBUG switch, then looks up IHeTLogApi in ModuleApiService. If one is registered, the
 * line goes there with the tag as a prefix; otherwise it is printed to logcat.
 */
package com.calsalio.module.util;

import android.text.TextUtils;
import android.util.Log;

import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.log.IHeTLogApi;

/**
 * 模块日志
 * When the host has registered an IHeTLogApi with ModuleApiService, each line goes to it (which
 * prints and records it for upload); otherwise it is printed to logcat under the tag "module",
 * or under the tag given.
 */
public class Logc {

    /**
     * 日志总开关
     */
    public static boolean DEBUG = true;

    private static final String TAG = "module";

    /**
     * Android Log priorities are used so the same value can be passed straight to Log.println.
     */
    private static final int DEBUG_LEVEL = Log.DEBUG;
    private static final int INFO_LEVEL = Log.INFO;
    private static final int WARN_LEVEL = Log.WARN;
    private static final int ERROR_LEVEL = Log.ERROR;

    public static void d(String msg) {
        print(DEBUG_LEVEL, null, msg);
    }

    public static void d(String tag, String msg) {
        print(DEBUG_LEVEL, tag, msg);
    }

    public static void i(String msg) {
        print(INFO_LEVEL, null, msg);
    }

    public static void w(String msg) {
        print(WARN_LEVEL, null, msg);
    }

    public static void e(String msg) {
        print(ERROR_LEVEL, null, msg);
    }

    public static void e(String tag, String msg) {
        print(ERROR_LEVEL, tag, msg);
    }

    private static void print(int level, String tag, String msg) {
        if (!DEBUG) {
            return;
        }
        // A null message is logged as the text "null" rather than being dropped.
        String text = msg == null ? "null" : msg;
        // The lookup runs on every line, so an implementation registered later is picked up right
        // away; each lookup takes the ModuleApiService class lock.
        IHeTLogApi logApi = ModuleApiService.getInstance(IHeTLogApi.class);
        if (logApi != null) {
            // IHeTLogApi has no tag argument, so the tag becomes a prefix: tag "BLE" with msg "ok"
            // gives "BLE: ok".
            String line = TextUtils.isEmpty(tag) ? text : tag + ": " + text;
            switch (level) {
                case DEBUG_LEVEL:
                    logApi.d(line);
                    break;
                case INFO_LEVEL:
                    logApi.i(line);
                    break;
                case WARN_LEVEL:
                    logApi.w(line);
                    break;
                // ERROR, and any level not listed above, goes to the error method.
                default:
                    logApi.e(line);
                    break;
            }
            return;
        }
        // Without a registered implementation, the line goes to logcat under the given tag, or
        // under "module" when the tag is null or empty.
        Log.println(level, TextUtils.isEmpty(tag) ? TAG : tag, text);
    }
}
