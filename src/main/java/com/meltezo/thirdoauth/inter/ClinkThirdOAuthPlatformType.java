/*
 * Only one platform is defined: TORTANEX.
 */
package com.meltezo.thirdoauth.inter;

/**
 * OAuth platform of a product. TORTANEX is the platform's own cloud, whose products need no
 * third-party token.
 */
public enum ClinkThirdOAuthPlatformType {
    TORTANEX
}
