package com.meltezo.thirdoauth.inter;

import android.app.Activity;

/**
 * Third-party OAuth SDK of the Clink platform, found through HService: which platform authorises a
 * product, and the access token of that authorisation.
 */
public interface IClinkThirdOAuthSDK {

    /**
     * Tells listen the OAuth platform of the product.
     */
    void getDeviceType(Activity activity, int productId, OnClinkDevicePlatformTypeListen listen);

    /**
     * Gives the access token of the product's platform to callback.
     */
    void getToken(Activity activity, int productId, ClinkThirdOAuthCallback callback);
}
