/*
 * Formats byte arrays as spaced uppercase hex for logging and display.
 */
package com.calsalio.ble.wifi.util;

/**
 * @Description:数据转换工具
 */
public class Util {

    /**
     * Two uppercase hex digits per byte, separated by spaces; e.g. {0x0A, 0xBC} gives "0A BC".
     * Null gives an empty string.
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
            // & 0xFF turns the signed byte into 0..255, so (byte)0xBC, which is -68, prints BC
            // instead of a sign-extended FFFFFFBC.
            String hex = Integer.toHexString(data[i] & 0xFF).toUpperCase();
            // Pads single digits: 0x0A gives "a" from toHexString and becomes 0A.
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
