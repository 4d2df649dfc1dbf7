// Stands in for the Tencent Cloud temporary credentials (com.tencent.qcloud.core.auth
// .SessionQCloudCredentials; no registry serves the COS SDK): a temporary key pair with its session
// token, as the cloud's credential service hands them out.
package com.tencent.qcloud.core.auth;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SessionQCloudCredentials implements QCloudLifecycleCredentials {

    private final String secretId;
    private final String secretKey;
    private final String token;
    private final long beginTime;
    private final long expiredTime;

    /**
     * @param beginTime   start of the lifetime, epoch seconds
     * @param expiredTime end of the lifetime, epoch seconds
     */
    public SessionQCloudCredentials(String secretId, String secretKey, String token, long beginTime, long expiredTime) {
        if (secretId == null || secretKey == null) {
            throw new IllegalArgumentException("secretId and secretKey cannot be null");
        }
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = token;
        this.beginTime = beginTime;
        this.expiredTime = expiredTime;
    }

    @Override
    public String getSecretId() {
        return secretId;
    }

    /** The session token, sent with each request as x-cos-security-token. */
    public String getToken() {
        return token;
    }

    @Override
    public String getKeyTime() {
        return beginTime + ";" + expiredTime;
    }

    @Override
    public String getSignKey() {
        return hmacSha1Hex(secretKey, getKeyTime());
    }

    @Override
    public boolean isValid() {
        long now = System.currentTimeMillis() / 1000;
        return now >= beginTime && now < expiredTime;
    }

    /** HMAC-SHA1 of data under key, lower-case hex. */
    public static String hmacSha1Hex(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] out = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : out) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
