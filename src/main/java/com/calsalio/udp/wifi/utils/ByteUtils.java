/*
 * Static helpers for the LAN packets: hex text for logging raw bytes, MAC text to and from six raw
 * bytes, a test for an all-zero MAC, a log timestamp and the next frame number. Nothing here keeps
 * state of its own, and bytesToMac goes through toHexString, so a MAC read from a packet comes out
 * as twelve upper-case digits that macToBytes reads back.
 */
package com.calsalio.udp.wifi.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Byte and text helpers of the LAN packets.
 */
public class ByteUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex without separators, {0x5A, 0x01} gives "5A01"; null gives "null".
     */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The mask is needed because bytes are signed: (byte) 0xA5 is -91, -91 >> 4 is -6, and
            // -6 & 0x0F is 10, giving 'A'.
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Upper-case hex with a space between bytes, {0x5A, 0x01} gives "5A 01"; null gives "null".
     */
    public static String toHexStrings(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * A MAC that names no device: null, empty, or only zeros (separators aside).
     */
    public static boolean isNull(String mac) {
        if (mac == null) {
            return true;
        }
        for (int i = 0; i < mac.length(); i++) {
            char c = mac.charAt(i);
            // Any other character, hex letters included, marks a real address; an empty string
            // never enters the loop and so counts as null.
            if (c != '0' && c != ':' && c != '-' && c != ' ') {
                return false;
            }
        }
        return true;
    }

    /**
     * Next frame number (shared with FrameID).
     */
    public static short calcFrameShort() {
        return FrameID.getFrameID();
    }

    /**
     * Local time with milliseconds, for logs and thread names.
     */
    public static String getCurrentTime() {
        // A new formatter on each call, since a SimpleDateFormat is not safe to share between
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
    }

    /**
     * Six bytes of a MAC written as hex with or without ':' or '-'; null, or text that is not
     * twelve hex digits, gives six zeros.
     */
    public static byte[] macToBytes(String mac) {
        byte[] bytes = new byte[6];
        if (mac == null) {
            return bytes;
        }
        // trim strips only the ends, so a space inside the text fails the length or digit check.
        String hex = mac.replace(":", "").replace("-", "").trim();
        if (hex.length() != 12) {
            return bytes;
        }
        for (int i = 0; i < 6; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                // A fresh array rather than bytes, because earlier pairs may already be written
                // into it.
                return new byte[6];
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * Twelve upper-case hex digits of the MAC at offset.
     */
    public static String bytesToMac(byte[] data, int offset) {
        byte[] mac = new byte[6];
        // Throws if data is null or holds fewer than offset + 6 bytes.
        System.arraycopy(data, offset, mac, 0, 6);
        return toHexString(mac);
    }
}
