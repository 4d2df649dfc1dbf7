package com.calsalio.basic.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * <p>描述：MD5摘要工具</p>
 * Every result is the 32 character lower-case hex digest.
 */
public class MD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 字符串MD5(UTF-8)，用于请求签名
     */
    public static String encode(String source) {
        if (source == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(source.getBytes(Charset.forName("UTF-8"))));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 密码加密：明文密码的MD5
     */
    public static String encrypt(String password) {
        return encode(password);
    }

    /**
     * 登录密码加密：先对明文密码取MD5，再拼接应用秘钥后取MD5
     */
    public static String encrypt4login(String password, String appSecret) {
        String pwd = encrypt(password);
        if (pwd == null) {
            return null;
        }
        return encode(pwd + (appSecret == null ? "" : appSecret));
    }

    /**
     * 文件MD5，文件不存在或读取失败时返回null
     */
    public static String fileMD5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
