/*
 * Gets the token on success, or an error code with its exception.
 */
package com.meltezo.yunmi;

/**
 * Result of {@link IYunmiSDK#getToken(YunmiCallback)}.
 */
public interface YunmiCallback {

    void onSuccess(String accessToken);

    void onFaileure(int errorCode, Exception errorInfo);
}
