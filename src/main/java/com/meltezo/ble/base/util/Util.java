/*
 * Static helpers that turn Bluetooth data and addresses into text. bytes2HexString renders bytes
 * as compact hex, and formatMac normalises an address to upper-case, colon-separated form while
 * leaving anything that is not exactly twelve hex digits untouched. Neither keeps any state.
 */
package com.meltezo.ble.base.util;

import java.util.Locale;

/**
 * 蓝牙数据与地址工具
 */
public class Util {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private Util() {
    }

    /**
     * 字节数组转十六进制字符串，大写且无分隔符，例如 {0xFF, 0x01} 得到 "FF01"；null 得到 ""。
     */
    public static String bytes2HexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The mask after the shift is needed because bytes are signed. For 0xFF, b >> 4 is -1,
            // and -1 & 0x0F is 15, which picks 'F' instead of a negative index.
            builder.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
        }
        return builder.toString();
    }

    /**
     * 格式化mac地址：取出其中的12位十六进制数字，转成大写并以冒号分隔，例如 "a4c1-3800 1122" 或
     * "A4C138001122" 得到 "A4:C1:38:00:11:22"。不是12位十六进制数字的输入（如SN号）原样返回，null 得到 ""。
     */
    public static String formatMac(String mac) {
        if (mac == null) {
            return "";
        }
        StringBuilder digits = new StringBuilder(12);
        for (int i = 0; i < mac.length(); i++) {
            char c = mac.charAt(i);
            // Character.digit accepts both cases, so "a4" is kept here and upper-cased below.
            if (Character.digit(c, 16) >= 0) {
                digits.append(c);
            } else if (c != ':' && c != '-' && c != ' ') {
                // Anything but the usual separators means this is not a MAC address.
                return mac;
            }
        }
        // A wrong digit count also returns the input as given; for example, "A4:C1:38" holds only
        // six digits.
        if (digits.length() != 12) {
            return mac;
        }
        // Locale.ROOT keeps the upper-casing the same whatever the device language is.
        String hex = digits.toString().toUpperCase(Locale.ROOT);
        StringBuilder builder = new StringBuilder(17);
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                builder.append(':');
            }
            // This copies two characters per group: i = 0 gives "A4", i = 2 gives ":C1", and so on
            // up to i = 10.
            builder.append(hex, i, i + 2);
        }
        return builder.toString();
    }
}
