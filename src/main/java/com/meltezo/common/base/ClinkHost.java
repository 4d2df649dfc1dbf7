package com.meltezo.common.base;

import android.text.TextUtils;

import com.calsalio.basic.constact.AppGlobalHost;

/**
 * clink 接口的域名。环境与 App 的云端环境一一对应（正式、预发、测试），ClinkBaseRetrofit 按
 * AppDelegate 的环境选择其一。host 带协议、不带结尾的 "/"，例如 "https://api.vendor.example"；
 * getHttps/getHttp 给 Retrofit 用，强制为对应协议并以 "/" 结尾。
 */
public class ClinkHost {

    private static final String SCHEME_HTTPS = "https://";
    private static final String SCHEME_HTTP = "http://";

    /**
     * 正式环境
     */
    public static final String RELEASE_HOST = AppGlobalHost.RELEASE_HOST;
    /**
     * 预发环境
     */
    public static final String PRE_HOST = AppGlobalHost.PRE_HOST;
    /**
     * 测试环境
     */
    public static final String TEST_HOST = AppGlobalHost.TEST_HOST;

    /**
     * 未设置时为正式环境，所以 getHost 不会返回 null。
     */
    private static volatile String host = RELEASE_HOST;

    public static String getHost() {
        return host;
    }

    /**
     * 空值忽略。没有协议的 host 按 https 处理，结尾的 "/" 去掉。
     */
    public static void setHost(String newHost) {
        if (TextUtils.isEmpty(newHost)) {
            return;
        }
        // Trailing slashes are removed one at a time, so "abc//" also becomes "abc". The "://"
        // test then decides whether the https scheme has to be added.
        String value = newHost.trim();
        while (value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        if (!value.contains("://")) {
            value = SCHEME_HTTPS + value;
        }
        host = value;
    }

    /**
     * https 的 base url，例如 "https://api.vendor.example/"
     */
    public static String getHttps() {
        return withScheme(SCHEME_HTTPS);
    }

    /**
     * http 的 base url，例如 "http://api.vendor.example/"
     */
    public static String getHttp() {
        return withScheme(SCHEME_HTTP);
    }

    private static String withScheme(String scheme) {
        // Reads the volatile field once, so both the scheme split and the result use one value
        // even if setHost runs at the same time. A host without "://" is used whole, as the bare
        // part.
        String value = host;
        int index = value.indexOf("://");
        String bare = index >= 0 ? value.substring(index + 3) : value;
        return scheme + bare + "/";
    }
}
