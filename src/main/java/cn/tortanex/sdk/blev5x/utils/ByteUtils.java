/*
 * Formats byte arrays as hex text for logs and traces.
 */
package cn.tortanex.sdk.blev5x.utils;

/**
 * Byte helpers of the v5x codec.
 */
public class ByteUtils {

    /**
     * Each byte as two upper-case hex digits after prefix, joined by separator:
     * {0x01, 0xAB} with "0x" and "_" gives "0x01_0xAB". Null gives "null".
     */
    public static String bytes2HexString(byte[] data, String prefix, String separator) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0 && separator != null) {
                sb.append(separator);
            }
            if (prefix != null) {
                sb.append(prefix);
            }
            // Masking with 0xFF turns a negative byte into 0 to 255, so 0xAB prints as AB rather
            // than a sign-extended value, and %02X pads 0x01 to 01.
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
