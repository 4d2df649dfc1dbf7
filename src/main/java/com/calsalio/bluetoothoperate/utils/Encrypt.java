/*
 * Static crypto helpers for the BLE layer. They generate 128-bit AES keys, run AES/ECB encryption
 * and decryption without padding under a 16-byte key, and run RC4 encryption under a key derived
 * from a device MAC address. encrypt and rc4 both zero-fill their input up to a multiple of 16
 * bytes before the cipher runs. generateK1 builds the RC4 key from the MAC octets with
 * sortByDescending.
 */
package com.calsalio.bluetoothoperate.utils;

import android.os.Build;

import com.calsalio.bluetoothbase.utils.BleUtil;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Encrypt {

    public static byte[] getRawByString() throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        // The "Crypto" provider is gone since Android 9; the platform's SecureRandom is the source.
        SecureRandom sr = new SecureRandom();
        byte[] bytes = new byte[16];
        try {
            bytes = getRandomString(16).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The seed bytes are 16 characters drawn from getRandomString. A 128-bit init yields a
        // 16-byte encoded key, the length that encrypt and decrypt demand.
        sr.setSeed(bytes);
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        byte[] raw = skey.getEncoded();
        return raw;
    }

    /**
     * 1.AES generate keys
     */
    public static byte[] getRawKey() throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = null;
        // Releases above Jelly Bean use the default SecureRandom; older ones request the SHA1PRNG
        // algorithm by name.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            sr = new SecureRandom();
        } else {
            sr = SecureRandom.getInstance("SHA1PRNG");
        }
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        byte[] raw = skey.getEncoded();
        return raw;
    }

    /**
     * 2.1 AES encryption
     */
    public static byte[] encrypt(byte[] key, byte[] clear) throws Exception {
        if (key == null || key.length != 16) {
            throw new IllegalArgumentException("key is not 16 bytes");
        }

        byte[] clear_data = null;
        int length = 0;
        // NoPadding needs whole 16-byte blocks, so short input is zero-filled. For example, 20
        // bytes gives length 2 and a 32-byte buffer whose last 12 bytes are zero.
        if (clear.length % 16 != 0) {
            length = clear.length / 16 + (clear.length % 16 == 0 ? 0 : 1);
            clear_data = new byte[length * 16];
            System.arraycopy(clear, 0, clear_data, 0, clear.length);
        } else {
            clear_data = Arrays.copyOf(clear, clear.length);
        }

        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear_data);
        return encrypted;
    }

    /**
     * 2.2 AES decryption
     */
    public static byte[] decrypt(byte[] key, byte[] encrypted) throws Exception {
        if (key == null || key.length != 16) {
            throw new IllegalArgumentException("key is not 16 bytes");
        }

        // Input that is not block-aligned is returned unchanged rather than decrypted.
        if (encrypted.length % 16 != 0) return encrypted;


        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    /**
     * 3.rc4 encryption
     *
     * @param values Need encrypted data
     */
    public static byte[] rc4ByMac(String macStr, byte[] values) throws Exception {
        byte[] key = generateK1(macStr);
        return rc4(key, values);
    }

    private static byte[] rc4(byte[] key, byte[] values) throws Exception {
        if (key.length != 16) {
            throw new IllegalArgumentException("key is not 16 bytes");
        }

        byte[] clear_data = null;
        int length = 0;
        // Zero-fills in the same way as encrypt, so a 5-byte input yields 16 bytes of RC4 output.
        if (values.length % 16 != 0) {
            length = values.length / 16 + (values.length % 16 == 0 ? 0 : 1);
            clear_data = new byte[length * 16];
            System.arraycopy(values, 0, clear_data, 0, values.length);
        } else {
            clear_data = Arrays.copyOf(values, values.length);
        }

        SecretKeySpec skeySpec = new SecretKeySpec(key, "RC4");
        Cipher cipher = Cipher.getInstance("RC4");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear_data);
        return encrypted;
    }


    /**
     * 4.Re - order
     */
    private static void sortByDescending(int[] data) {
        // Every pair is compared in both orders, and a swap happens whenever data[i] > data[j];
        // this sorts in place, largest first. For example, [3,1,2] becomes [3,2,1].
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data.length; j++) {
                if (data[i] > data[j]) {
                    int temp = data[i];
                    data[i] = data[j];
                    data[j] = temp;
                }
            }
        }
    }

    /**
     * Produce K1
     */
    private static byte[] generateK1(String macStr) {
        int[] data = new int[6];
        int i = 0;

        // Expects six colon-separated hex octets; a seventh would overflow data. Each octet is
        // divided by 4, so "FF" becomes 63.
        String[] macsArray = BleUtil.convertValidMac(macStr).split(":");
        for (String str : macsArray) {
            data[i] = Integer.parseInt(str, 16) / 4;
            i++;
        }

        sortByDescending(data);
        // Only the first six key bytes hold the sorted octet values; the other ten stay zero.
        byte[] rc4key = new byte[16];
        for (i = 0; i < data.length; i++) {
            rc4key[i] = (byte) (data[i] & 0xFF);
        }

        return rc4key;
    }

    /*内部方式，获取随机字符串*/
    private static String getRandomString(int length) { //length表示生成字符串的长度
        String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // nextInt(62) picks uniformly from the 62 characters in base.
            int number = random.nextInt(62);
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

}
