/*
 * Returns nothing directly; the token or the error arrives through the YunmiCallback passed in.
 */
package com.meltezo.yunmi;

/**
 * Yunmi (third-party cloud) SDK, found through HService when a Yunmi module is present: gives the
 * access token of the user's Yunmi authorisation.
 */
public interface IYunmiSDK {

    void getToken(YunmiCallback callback);
}
