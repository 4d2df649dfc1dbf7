/*
 * Holds the fixed keys, service hosts, endpoint paths and login-type codes for third-party account
 * login. RequestURL builds its server paths from the app's HTTP version or user prefix. Those
 * paths are computed once, when that nested class is first loaded.
 */
package com.calsalio.thirdlogin.constant;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.AppNetDelegate;

public final class HetThirdLoginConstant {

    /**
     * Nothing in this file reads these values; they are request or response field names shared
     * with the network calls.
     */
    public static final String GRANT_TYPE = "grant_type";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String WX_GRANT_TYPE = "authorization_code";
    public static final String WX_SERVER = "https://api.weixin.qq.com";
    public static final String ERROR_CODE = "errorCode";
    public static final String ERROR_MSG = "errorMsg";
    public static final String CODE = "code";
    public static final String ACCESSTOKEN = "access_token";
    public static final String OPENID = "openid";
    public static final String PASSWORD = "password";
    public static final String UUID = "uid";
    public static final String SECRET = "secret";
    public static final String NICKNAME = "nickname";
    public static final String SEX = "sex";
    public static final String AVATAR = "avatar";
    public static final String BIRTHDAY = "birthday";
    public static final String THIRD_ID = "thirdId";
    public static final String AUTHMODEL = "authmodel";
    public static final String TYPE = "type";
    public static final String HEIGHT = "height";
    public static final String WEIGHT = "weight";
    public static final String APPID = "appid";
    public static final String SYNC = "sync";
    public static final String CITY = "city";
    public static final String SINA_SERVER = "https://api.weibo.com";
    public static final String USERNAME = "userName";
    public static final String ACCOUNT = "account";

    /**
     * These paths are relative and are joined onto SINA_SERVER.
     */
    public static class Sina {

        public static final String USER_INFO = "/2/users/show.json";
    }

    /**
     * Each path here is relative and goes after WX_SERVER, for example WX_SERVER + ACCESS_TOKEN
     * for the token exchange.
     */
    public static class WeiXin {

        public static final String ACCESS_TOKEN = "/sns/oauth2/access_token";
        public static final String USERINFO = "/sns/userinfo";
        public static final String REFRESH_TOKEN = "/sns/oauth2/refresh_token";
        public static final String AUTH = "/sns/auth";
    }

    /**
     * The value is sent under the loginType key: "1", "2" or "3", one per provider.
     */
    public static class LoginType {

        public static final String loginType = "loginType";
        public static final String WeiXin = "1";
        public static final String Sina = "2";
        public static final String qq = "3";
    }

    /**
     * The fields are static and not final, so they keep whatever was computed at class load unless
     * a caller reassigns them. Later changes to the delegates do not reach them.
     */
    public static class RequestURL {

        /**
         * When httpPrefixUser is null, the general HTTP version is used instead, so QUERY only
         * differs from the others when a user prefix has been set.
         */
        private static String userPrefix = (AppNetDelegate.httpPrefixUser == null ? AppDelegate
                .getHttpVersion(): AppNetDelegate.httpPrefixUser);
        /**
         * If getHttpVersion returns "v1" and no user prefix is set, this becomes
         * "/v1/user/third/queryAccount".
         */
        public static String QUERY = "/" + userPrefix + "/user/third/queryAccount";

        public static String BIND = "/" + AppDelegate.getHttpVersion() + "/user/third/bind";
        public static String RELATE = "/" + AppDelegate.getHttpVersion() + "/user/third/relate";
        public static String UNBIND = "/" + AppDelegate.getHttpVersion() + "/user/third/unbind";
    }
}
