/*
 * Static string and network checks used by the bind flow: digit-only and Chinese-character tests
 * on input strings, and whether the active network is WiFi.
 */
package com.calsalio.bind.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * <p>描述：绑定通用工具类</p>
 */
public class Util {

    /**
     * True when str is a non-empty run of decimal digits, e.g. "12"; "-1", "1.0" and "" are not.
     */
    public static boolean isNum(String str) {
        // Null and empty both fail here; without this check the loop below would return true for
        // "".
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit accepts any Unicode decimal digit, not only ASCII '0' to '9', so
            // full-width digits also pass.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when str holds at least one Chinese character or Chinese (full-width) punctuation mark,
     * which a WiFi password may not contain. Null or empty gives false.
     */
    public static boolean isChineseChar(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Stops at the first match, e.g. "abc中" returns true on its fourth character.
            if (isChinese(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isChinese(char c) {
        // Membership is by Unicode block, so full-width Latin letters and general punctuation such
        // as the en dash count as well.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION;
    }

    /**
     * True when the active network is a connected WiFi.
     */
    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // getActiveNetworkInfo returns null when there is no default network, which gives false
        // here.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
