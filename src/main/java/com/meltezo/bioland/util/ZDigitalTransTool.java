/*
 * Turns a device's serial-number bytes into text by keeping only visible ASCII characters; null
 * input gives an empty string.
 */
package com.meltezo.bioland.util;

import java.nio.charset.StandardCharsets;

/**
 * 数字与字符转换
 */
public class ZDigitalTransTool {

    private ZDigitalTransTool() {
    }

    /**
     * 设备SN字节（ASCII字符）转字符串，不可打印的字节（如补位的0x00）被略去，例如
     * {0x42, 0x4C, 0x31, 0x00} 得到 "BL1"。
     */
    public static String bytetoString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(data.length);
        String text = new String(data, StandardCharsets.US_ASCII);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // These bounds also drop the space (0x20) and DEL; bytes above 0x7F decode to the
            // replacement character and are dropped as well.
            if (c > 0x20 && c < 0x7F) {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
