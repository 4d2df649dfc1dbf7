/*
 * Gives the library one shared Gson instance behind two helpers: one writes objects as JSON and
 * one reads JSON into a given class.
 */
package com.calsalio.xml.protocol.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Shared Gson for the protocol library.
 */
public class GsonTool {

    private final Gson gson = new Gson();

    private GsonTool() {
    }

    public static GsonTool getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * A null object gives the text "null".
     */
    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Null, empty or malformed JSON gives null; the syntax error is printed.
     */
    public <T> T toObject(String json, Class<T> clazz) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            // Only syntax errors are caught here, so other exceptions from Gson reach the caller.
            return gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Holder is only loaded on the first getInstance call, so the instance is created lazily, and
     * class loading makes sure it is created once.
     */
    private static class Holder {
        private static final GsonTool INSTANCE = new GsonTool();
    }
}
