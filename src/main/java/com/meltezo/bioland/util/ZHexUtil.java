/*
 * Converts between byte arrays and hex text for logging and for building commands. encodeHexStr
 * hands the whole array to bytes2HexString, hexStringToBytes parses two characters per byte, and
 * setStr only cuts a hex string into two-character pieces.
 */
package com.meltezo.bioland.util;

/**
 * 十六进制与字节数组互转
 */
public class ZHexUtil {

    private static final char[] DIGITS_UPPER = "0123456789ABCDEF".toCharArray();

    private ZHexUtil() {
    }

    /**
     * 十六进制字符串转字节数组，大小写均可，例如 "5a0A" 得到 {0x5A, 0x0A}；null 或空串得到 null，
     * 奇数长度时忽略最后一个字符。
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.isEmpty()) {
            return null;
        }
        int length = hexString.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int high = Character.digit(hexString.charAt(i * 2), 16);
            int low = Character.digit(hexString.charAt(i * 2 + 1), 16);
            // Any non-hex character, such as a space between bytes, makes Character.digit return
            // -1 and aborts the whole conversion.
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not a hex string: " + hexString);
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * 字节数组前 length 个字节转大写十六进制字符串，例如 {0x55, 0x0E} 得到 "550E"。
     */
    public static String bytes2HexString(byte[] b, int length) {
        if (b == null) {
            return "";
        }
        int count = Math.min(length, b.length);
        StringBuilder builder = new StringBuilder(count * 2);
        for (int i = 0; i < count; i++) {
            // The mask after the shift removes sign extension: for (byte) 0xA5, b >> 4 is
            // 0xFFFFFFFA and & 0x0F leaves 0x0A, giving "A5".
            builder.append(DIGITS_UPPER[(b[i] >> 4) & 0x0F]).append(DIGITS_UPPER[b[i] & 0x0F]);
        }
        return builder.toString();
    }

    /**
     * 字节数组转大写十六进制字符串，例如 {0x00, 0x5A} 得到 "005A"。
     */
    public static String encodeHexStr(byte[] data) {
        if (data == null) {
            return "";
        }
        return bytes2HexString(data, data.length);
    }

    /**
     * 十六进制字符串按字节拆开，例如 "550E03" 得到 ["55", "0E", "03"]，便于打印。
     */
    public static String[] setStr(String hex) {
        if (hex == null) {
            return new String[0];
        }
        // Rounding up keeps a trailing half byte: "550" gives ["55", "0"].
        String[] result = new String[(hex.length() + 1) / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = hex.substring(i * 2, Math.min(hex.length(), i * 2 + 2));
        }
        return result;
    }
}
