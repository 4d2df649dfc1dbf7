/*
 * Stores the single request host in a volatile static, normalizing it on set and rewriting its
 * scheme on read. The two setters differ only in the scheme they add to a bare host. getHttps()
 * and getHttp() replace whatever scheme is stored.
 */
package com.calsalio.basic.constact;

import android.text.TextUtils;

/**
 * <p>描述：云端地址设置</p>
 * Holds the one cloud host every request of the SDK is sent to. It is empty until the application
 * chooses an environment through AppDelegate.setHost (or setHostHttp / setHostHttps).
 * <p>
 * A host given without a scheme gets the scheme of the setter ("sandbox.example" becomes
 * "https://sandbox.example" through setHostHttps). A host that already names its scheme keeps it,
 * so "http://127.0.0.1:8080" stays plain http. Trailing slashes are dropped, because callers append
 * paths that start with "/".
 */
public class AppGlobalHost {

    private static final String SCHEME_HTTPS = "https://";
    private static final String SCHEME_HTTP = "http://";

    /**
     * 正式环境
     */
    public static final String RELEASE_HOST = "https://api.vendor.example";
    /**
     * 预发环境
     */
    public static final String PRE_HOST = "https://pre.vendor.example";
    /**
     * 测试环境
     */
    public static final String TEST_HOST = "https://dp.vendor.example";
    /**
     * 集成测试环境
     */
    public static final String ITEST_HOST = "https://itest.vendor.example";

    /**
     * Volatile, so a host set on one thread is seen by requests built on another. The setters
     * write a single reference, so readers never see a half-normalized value.
     */
    private static volatile String host = null;

    /**
     * The host with its scheme, e.g. "https://sandbox.example", or null while none is set.
     */
    public static String getHost() {
        return host;
    }

    /**
     * Sets the host; a host without scheme is reached over https.
     */
    public static void setHostHttps(String newHost) {
        host = normalize(newHost, SCHEME_HTTPS);
    }

    /**
     * Sets the host; a host without scheme is reached over http.
     */
    public static void setHostHttp(String newHost) {
        host = normalize(newHost, SCHEME_HTTP);
    }

    /**
     * The current host forced to https, or null while none is set.
     */
    public static String getHttps() {
        return withScheme(host, SCHEME_HTTPS);
    }

    /**
     * The current host forced to http, or null while none is set.
     */
    public static String getHttp() {
        return withScheme(host, SCHEME_HTTP);
    }

    private static String normalize(String value, String defaultScheme) {
        // Null and empty values pass through unchanged, so after setting either, getHost() returns
        // that same value.
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        String result = value.trim();
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        if (!result.contains("://")) {
            result = defaultScheme + result;
        }
        return result;
    }

    private static String withScheme(String value, String scheme) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        int index = value.indexOf("://");
        String bare = index >= 0 ? value.substring(index + 3) : value;
        return scheme + bare;
    }
}
