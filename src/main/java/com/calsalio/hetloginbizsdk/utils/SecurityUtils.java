/*
 * Static helper: aes builds a fresh Cipher on each call, encrypts, hex-encodes the result, and
 * turns any cryptography failure into an unchecked IllegalStateException.
 */
package com.calsalio.hetloginbizsdk.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the account fields (phone numbers, e-mail addresses) the login SDK sends.
 */
public class SecurityUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * AES/ECB/PKCS5Padding of the UTF-8 bytes of data. The key is the UTF-8 bytes of key, cut or
     * zero-padded to 16 bytes (AES-128). The result is lower-case hex; a null data gives null.
     */
    public static String aes(String key, String data) {
        if (data == null) {
            return null;
        }
        try {
            // Key bytes past 16 are dropped, and a shorter key leaves the remaining bytes at zero;
            // a 20-byte key uses its first 16 bytes.
            byte[] keyBytes = new byte[16];
            byte[] raw = (key == null ? "" : key).getBytes(UTF_8);
            System.arraycopy(raw, 0, keyBytes, 0, Math.min(raw.length, keyBytes.length));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            // PKCS5 padding rounds up to the next 16-byte block: 5 input bytes give 16 output
            // bytes and 32 hex characters, and 16 input bytes give 32 bytes.
            return toHex(cipher.doFinal(data.getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("aes encrypt failed", e);
        }
    }

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // High nibble first, so byte 0xA7 becomes "a7". Masking after the shift keeps negative
            // bytes within 0..15.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
