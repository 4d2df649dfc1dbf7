/*
 * Holds the request paths and form field names for account login and logout. Each path is built
 * from ACCOUNT_PREFIX when the class initialises.
 */
package com.calsalio.basic.constact;

import com.calsalio.basic.AppNetDelegate;

/**
 * <p>描述：公共接口路径与参数名</p>
 * Paths are a leading slash, the account prefix and the resource. The prefix is the configured
 * account prefix or, when none is set, the HTTP version, and it is read once when the class loads.
 */
public class ComParamContact {

    /**
     * Example: with httpPrefixAccount null and getHttpVersion() returning "v1", Login.PATH becomes
     * "/v1/account/login".
     */
    private static final String ACCOUNT_PREFIX = AppNetDelegate.httpPrefixAccount == null
            ? AppNetDelegate.getHttpVersion() : AppNetDelegate.httpPrefixAccount;

    /**
     * 账号密码登录
     */
    public static class Login {
        /**
         * Not final, so it may be reassigned at run time; Api.login reads it on every call.
         */
        public static String PATH = "/" + ACCOUNT_PREFIX + "/account/login";
        /**
         * 账号
         */
        public static final String ACCOUNT = "account";
        /**
         * 密码（MD5.encrypt4login 加密后）
         */
        public static final String PASSWORD = "password";
    }

    /**
     * 退出登录
     */
    public static class Loginout {
        public static String PATH = "/" + ACCOUNT_PREFIX + "/account/logout";
    }
}
