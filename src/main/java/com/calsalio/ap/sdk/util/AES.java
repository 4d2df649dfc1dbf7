/*
 * Encrypts outgoing bytes and decrypts replies with one fixed key and vector. A fresh Cipher is
 * built from ConfigIni on every call, so the singleton holds no cipher state and threads never
 * share a Cipher. Any failure is logged and comes back as null.
 */
package com.calsalio.ap.sdk.util;

import android.util.Base64;

import com.calsalio.module.util.Logc;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES used for the AP configuration packet: AES/CBC/PKCS5Padding with the key ConfigIni.S_KEY and
 * the vector ConfigIni.IV_PARAMETER, the cipher text carried as Base64.
 */
public class AES {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static AES instance = null;

    private AES() {
    }

    /**
     * Lazy creation: the class lock is taken only while no instance exists.
     */
    public static AES getInstance() {
        if (instance == null) {
            synchronized (AES.class) {
                if (instance == null) {
                    instance = new AES();
                }
            }
        }
        return instance;
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The key's UTF-8 byte length must be 16, 24 or 32; otherwise init throws and the caller
        // gets null.
        SecretKeySpec key = new SecretKeySpec(ConfigIni.S_KEY.getBytes(UTF8), "AES");
        // CBC needs exactly 16 vector bytes.
        IvParameterSpec iv = new IvParameterSpec(ConfigIni.IV_PARAMETER.getBytes(UTF8));
        cipher.init(mode, key, iv);
        return cipher;
    }

    /**
     * 加密
     *
     * @param data 明文
     * @return Base64 密文, null when encryption fails
     */
    public String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(data);
            // NO_WRAP keeps the text on one line.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            Logc.e("AES encode error:" + e.getMessage());
            return null;
        }
    }

    /**
     * 解密
     *
     * @param data Base64 密文
     * @return 明文, null when the text is not valid cipher text
     */
    public String decrypt(String data) {
        if (data == null) {
            return null;
        }
        try {
            // Trimmed so that leading or trailing whitespace, such as a newline, does not break
            // decoding.
            byte[] raw = Base64.decode(data.trim(), Base64.DEFAULT);
            // A wrong key, a length that is not a multiple of 16, or bad padding throws here and
            // gives null.
            byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(raw);
            return new String(plain, UTF8);
        } catch (Exception e) {
            Logc.e("AES decrypt error:" + e.getMessage());
            return null;
        }
    }
}
