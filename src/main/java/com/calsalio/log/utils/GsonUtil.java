/*
 * Gives the log module one lazily created Gson, built once through double-checked locking on a
 * volatile field and shared for all JSON serialization.
 */
package com.calsalio.log.utils;

import com.google.gson.Gson;

/**
 * 类说明：日志模块共用的 Gson
 */
public class GsonUtil {

    private static volatile GsonUtil mInstance;

    private final Gson mGson = new Gson();

    private GsonUtil() {
    }

    public static GsonUtil getInstance() {
        if (mInstance == null) {
            synchronized (GsonUtil.class) {
                if (mInstance == null) {
                    mInstance = new GsonUtil();
                }
            }
        }
        return mInstance;
    }

    public String toJson(Object object) {
        return mGson.toJson(object);
    }
}
