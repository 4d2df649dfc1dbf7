/*
 * Converts between byte arrays and lowercase hex text. Encoding looks up digits in a table, and
 * decoding uses Character.digit, so it accepts both cases.
 */
package com.calsalio.bluetoothbase.utils;

/**
 * <p>描述：十六进制转换</p>
 */
public class HexUtil {

    private static final char[] DIGITS_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 字节数组转小写十六进制字符串，如 {0x3A, 0x0F} -> "3a0f"；null 返回空串
     */
    public static String encodeHexStr(byte[] data) {
        if (data == null) {
            return "";
        }
        // Two characters per byte, hence the length shifted left once.
        char[] out = new char[data.length << 1];
        for (int i = 0, j = 0; i < data.length; i++) {
            // Mask first, then shift without sign, so a negative byte still gives an index from 0
            // to 15.
            out[j++] = DIGITS_LOWER[(0xF0 & data[i]) >>> 4];
            out[j++] = DIGITS_LOWER[0x0F & data[i]];
        }
        return new String(out);
    }

    /**
     * 十六进制字符转字节数组，如 "3a0f" -> {0x3A, 0x0F}
     *
     * @throws RuntimeException 字符个数为奇数或含非十六进制字符
     */
    public static byte[] decodeHex(char[] data) {
        int len = data.length;
        if ((len & 0x01) != 0) {
            throw new RuntimeException("Odd number of characters.");
        }
        // Half as many bytes: j steps through characters two at a time while i steps through
        // bytes.
        byte[] out = new byte[len >> 1];
        for (int i = 0, j = 0; j < len; i++) {
            int f = toDigit(data[j], j) << 4;
            j++;
            f = f | toDigit(data[j], j);
            j++;
            out[i] = (byte) (f & 0xFF);
        }
        return out;
    }

    private static int toDigit(char ch, int index) {
        int digit = Character.digit(ch, 16);
        // Character.digit returns -1 for any non-hex character; the index in the message is the
        // character position.
        if (digit == -1) {
            throw new RuntimeException("Illegal hexadecimal character " + ch + " at index " + index);
        }
        return digit;
    }
}
