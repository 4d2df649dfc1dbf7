/*
 * Turns text into single-line Base64 of its UTF-8 bytes and returns an empty string for null, so a
 * stack trace fits in one JSON field.
 */
package com.calsalio.log.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 类说明：Base64 编码
 */
public class Base64Util {

    /**
     * 将文本按 UTF-8 编码后转为不换行的 Base64 字符串，null 返回空串
     */
    public static String encodeData(String data) {
        if (data == null) {
            return "";
        }
        return Base64.encodeToString(data.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
