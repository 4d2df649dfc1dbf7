/*
 * Big-endian conversions between ints and byte arrays, plus decoding hex text into one character
 * per byte.
 */
package com.calsalio.bluetoothbase.utils;

/**
 * <p>描述：数据转换（高位在前）</p>
 */
public class ConvertUtil {

    /**
     * 高位在前的字节数组转 int，如 {0x01, 0x02} -> 258；超过 4 字节时只有最后 4 字节有效
     */
    public static int bytesToIntHigh(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            // Masking stops sign extension, so 0x80 adds 128 and not -128; each shift pushes out
            // bytes beyond the last four.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * int 转高位在前的字节数组，如 (258, 2) -> {0x01, 0x02}；长度不够时高位被截掉
     *
     * @param value 数值
     * @param len   字节数
     */
    public static byte[] intToBytesHigh(int value, int len) {
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            int shift = (len - 1 - i) * 8;
            // Java masks int shift counts to five bits, so leading bytes for len above 4 are
            // written as zero; for example, (258, 5) gives 00 00 00 01 02.
            bytes[i] = shift < 32 ? (byte) ((value >> shift) & 0xFF) : 0;
        }
        return bytes;
    }

    /**
     * 十六进制字符串按字节转成 ASCII 字符串，如 "312e30" -> "1.0"；末尾不成对的字符被忽略
     */
    public static String convertHexToString(String hex) {
        if (hex == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            // Integer.parseInt throws NumberFormatException on a pair that is not hex.
            sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return sb.toString();
    }
}
