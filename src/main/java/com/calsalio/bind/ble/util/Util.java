/*
 * Small helpers for the BLE bind flow: a digits-only check and a byte dump for logs.
 */
package com.calsalio.bind.ble.util;

import android.text.TextUtils;

/**
 * <p>描述：蓝牙绑定工具类</p>
 */
public class Util {

    /**
     * True when str is a non-empty run of decimal digits, e.g. "12"; "-1", "1.0" and "" are not.
     */
    public static boolean isNum(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Bytes as upper-case hex pairs separated by spaces: {0x0A, 0xFF} gives "0A FF". Null gives "".
     */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            // Masking with 0xFF maps a negative byte into 0 to 255. For example, (byte) -1 becomes
            // 255 and prints FF instead of FFFFFFFF.
            String hex = Integer.toHexString(data[i] & 0xFF).toUpperCase();
            // Values below 0x10 get a leading zero, so every byte takes exactly two characters.
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
