package com.calsalio.basic.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * <p>描述：Gson单例</p>
 * One shared Gson for the whole app. HTML escaping is off so the JSON handed to H5 pages and the
 * logs keeps characters such as '=' and '&lt;' as they are.
 */
public class GsonUtil {

    private static volatile GsonUtil instance;
    private final Gson gson;

    private GsonUtil() {
        gson = new GsonBuilder().disableHtmlEscaping().create();
    }

    public static GsonUtil getInstance() {
        if (instance == null) {
            synchronized (GsonUtil.class) {
                if (instance == null) {
                    instance = new GsonUtil();
                }
            }
        }
        return instance;
    }

    public Gson getGson() {
        return gson;
    }

    public String toJson(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * An empty string gives null; malformed JSON throws Gson's JsonSyntaxException.
     */
    public <T> T toObject(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, clazz);
    }

    /**
     * For generic targets such as List&lt;Bean&gt; given by a TypeToken.
     */
    public <T> T toObject(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, type);
    }
}
