/*
 * Assembles the server endpoint paths used by the login SDK as static strings grouped by feature.
 * Account paths start with httpAccountPrefix and user paths with httpUserPrefix. Each of these
 * prefixes comes from AppNetDelegate when set and otherwise falls back to the HTTP version from
 * AppDelegate. Push paths use their own prefix, while the QR-code paths and ThirdAccount.LIST_BIND
 * are built from the HTTP version directly. Every path is computed when its class is first
 * initialized, so later prefix changes do not reach values already built.
 */
package com.calsalio.hetloginbizsdk.constant;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.AppNetDelegate;

public class HetLoginSDKRequestURL {
    /**
     * This public, non-final prefix is read when each nested class initializes; for example, with
     * "v1" here Register.GET_VERY_CODE becomes "/v1/account/register/getVeriCode".
     */
    public static String httpUserPrefix = AppNetDelegate.httpPrefixUser==null?AppDelegate.getHttpVersion():AppNetDelegate.httpPrefixUser;//user
    public static String httpAccountPrefix = AppNetDelegate.httpPrefixAccount==null? AppDelegate.getHttpVersion():AppNetDelegate.httpPrefixAccount;//account
    /**
     * Unlike the two public prefixes, this one already includes the leading slash, so the Push
     * paths add none; its fallback reads the version through AppNetDelegate rather than
     * AppDelegate.
     */
    private static String API_PATH_PREFIX_PUSH = (AppNetDelegate.httpPrefixPush==null?"/"+AppNetDelegate.getHttpVersion():"/"+ AppNetDelegate.getHttpPrefixPush());//push

    /**
     * 注册相关接口
     */
    public static class Register {

        public static String GET_VERY_CODE = "/" + httpAccountPrefix + "/account/register/getVeriCode";

        public static String CHECK_VERY_CODE = "/" + httpAccountPrefix + "/account/register/checkVeriCode";

        public static String SET_ACCOUNT = "/" + httpAccountPrefix + "/account/register/setAccount";
    }

    /**
     * 修改密码相关接口
     *
     */
    public static class Password {

        /**
         * These are final but still computed at runtime from a non-final prefix, so they are not
         * compile-time constants and are not inlined into callers.
         */
        public static final String FIND_PWD_GET_CODE = "/" + httpAccountPrefix + "/account/password/getVeriCode";

        public static final String FIND_PWD_CHECK_CODE = "/" + httpAccountPrefix + "/account/password/checkVeriCode";

        public static final String SET_NEW_PWD = "/" + httpAccountPrefix + "/account/password/setPassword";

        public static final String UPDATE = "/" + httpAccountPrefix + "/account/password/update";

        public static final String SET_PWD = "/" + httpAccountPrefix + "/account/password/setPwd";
    }

    /**
     * 登陆相关接口
     *
     */
    public static class Login {

        public static String LOGIN = "/" + httpAccountPrefix + "/account/login";

        public static String CHECKPHONE = "/" + httpAccountPrefix + "/account/checkPhone";

        public static String GETVERICODE = "/" + httpAccountPrefix + "/account/getVeriCode";

        public static String LOGINBYMOBILEPHONE = "/" + httpAccountPrefix + "/account/loginByMobilePhone";
    }

    /**
     * 账户绑定相关接口
     *
     */
    public static class AccountBind {
        public static String CHECK_PWD = "/" + httpAccountPrefix + "/account/bind/checkPassword";

        public static String GET_VERY_CODE = "/" + httpAccountPrefix + "/account/bind/getVeriCode";

        public static String SET_ACCOUNT = "/" + httpAccountPrefix + "/account/bind/setAccount";
    }

    /**
     * 第三方登录/绑定相关接口
     *
     */
    public static class ThirdAccount {

        public static String QUERY = "/" + httpUserPrefix + "/user/third/query";//检查第三方账号信息

        public static String LOGIN = "/" + httpUserPrefix + "/user/third/login";//第三方登录

        public static String BIND = "/" + httpUserPrefix + "/user/third/bind";//第三方绑定

        public static String RELATE_TORTANEX = "/" + httpUserPrefix + "/user/third/relate";//第三方绑定Clife账号

        public static String UNBIND = "/" + httpUserPrefix + "/user/third/unbind";//第三方解绑

        /**
         * This entry skips httpUserPrefix and always uses the HTTP version, so setting a user
         * prefix does not change it.
         */
        public static String LIST_BIND = "/" + AppNetDelegate.getHttpVersion() + "/user/third/listBind";

        public static String RELATE_THIRD = "/" + httpUserPrefix + "/user/third/account/relate";
    }

    /**
     * 用户相关
     *
     */
    public static class User {

        public static String GET_USER_INFO = "/" + httpUserPrefix + "/user/get";

        public static String UPDATE = "/" + httpUserPrefix + "/user/update";

        public static String UPLOAD_AVATAR = "/" + httpUserPrefix + "/user/uploadAvatar";

        public static String GET_USER_BY_ACCOUNT = "/" + httpUserPrefix + "/user/getUserByAccount";

        public static String SEARCH_BY_KEYWORD = "/" + httpUserPrefix + "/user/search";
    }

    /**
     * 二维码登录相关接口
     */
    public static class QrCode {
        /**
         * The QR-code paths ignore both prefixes and take the version from AppDelegate.
         */
        public static final String SCAN_QR_CODE = "/" + AppDelegate.getHttpVersion() + "/account/scanLogin/scanQrcode";
        public static final String SCAN_LOGIN = "/" + AppDelegate.getHttpVersion() + "/account/scanLogin/login";
    }

    public static class Push {
        public static String PUSH_BIND = API_PATH_PREFIX_PUSH + "/push/bind";
        public static String PUSH_UNBIND = API_PATH_PREFIX_PUSH + "/push/unbind";
    }

}
