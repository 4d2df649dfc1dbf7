/*
 * Read-only temporary key set, filled only by deserialization. expiredTime is in seconds, so
 * compare it with the current time in milliseconds divided by 1000.
 */
package com.calsalio.h5.sdk.bean;

import java.io.Serializable;

/**
 * 上传对象存储用的临时密钥（/v1/saas/senior/public/fileUpload/getCredential）
 */
public class CredentialBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tmpSecretId;
    private String tmpSecretKey;
    private String sessionToken;
    /**
     * 过期时间，秒级时间戳
     */
    private long expiredTime;

    public String getTmpSecretId() {
        return tmpSecretId;
    }

    public String getTmpSecretKey() {
        return tmpSecretKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public long getExpiredTime() {
        return expiredTime;
    }
}
