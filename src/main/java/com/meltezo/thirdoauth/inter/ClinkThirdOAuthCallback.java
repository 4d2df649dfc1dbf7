/*
 * Receives the access token on success, or an error code with its exception on failure.
 */
package com.meltezo.thirdoauth.inter;

/**
 * Result of {@link IClinkThirdOAuthSDK#getToken}.
 */
public interface ClinkThirdOAuthCallback {

    void onSuccess(String accessToken);

    void onFailed(int errorCode, Exception errorInfo);
}
