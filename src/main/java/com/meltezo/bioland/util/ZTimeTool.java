/*
 * Formats the current moment with a new SimpleDateFormat in the default locale on every call; an
 * invalid pattern throws IllegalArgumentException.
 */
package com.meltezo.bioland.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class ZTimeTool {

    private ZTimeTool() {
    }

    /**
     * 按给定格式返回当前时间，例如 "yyyy-MM-dd HH:mm:ss"
     */
    public static String getCurrentDateTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
