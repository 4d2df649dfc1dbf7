/*
 * Single callback that receives the platform found for one product.
 */
package com.meltezo.thirdoauth.inter;

/**
 * Result of {@link IClinkThirdOAuthSDK#getDeviceType}.
 */
public interface OnClinkDevicePlatformTypeListen {

    void deviceType(ClinkThirdOAuthPlatformType platformType);
}
