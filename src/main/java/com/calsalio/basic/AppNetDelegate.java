/*
 * Holds static HTTP settings for the base layer: the Application, flags read by request code, and
 * API versions and per-area path prefixes. Each version or prefix resolves from an explicit field,
 * then a string resource, then a fixed default. initOkHttps or initOkHttp stores the Application
 * and applies OkHttpManager timeouts and a HetProgressDlg loading listener; until one runs, every
 * resource lookup is skipped. Callers can register named endpoints with their HTTP method in a
 * shared map and read them back as ApiConfig objects, and ApiKey gathers endpoint path names.
 */
package com.calsalio.basic;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.dlg.HetProgressDlg;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public  class AppNetDelegate {
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    /**
     * Set only by initOkHttps or initOkHttp; while it is null, getHttpVersion and the prefix
     * getters go straight to their fallbacks.
     */
    private static Application app = null;
    /**
     * AppDelegate.isOpenPlatform can set this to true but never back to false.
     */
    public static boolean IS_OPEN_PLATFORM =false;//是否开启开放平台
    /**
     * 所有api的请求都用post请求，一些对外开放的api需要用get请求
     * */
    public static boolean postForAllRequest = false;

    /**
     * Keyed by API name; registering the same name again replaces the earlier config, and because
     * the map is static, entries last for the whole process.
     */
    protected static Map<String,ApiConfig> apiConfigs = new HashMap<>();

    //使用本地时间戳作为api接口的timestamp参数
    public static boolean useLocalTimestamp = false;
    //是否强制使用token访问
    public static boolean forceAccessToken = false;
    //是否使用部分参数签名 默认使用全量参数
    public static boolean signWithPartsParam = false;
    public static String httpPrefix = null;
    public static String httpV5xPrefix = null;

    public static String httpPrefixAccount = null;
    public static String httpPrefixDevice = null;
    public static String httpPrefixMqtt = null;
    public static String httpPrefixUser = null;
    public static String httpPrefixApp = null;
    public static String httpPrefixPush = null;

    public static Context getAppContext() {
        if (app == null) {
            return null;
        }
        return app.getApplicationContext();
    }

    public static void initOkHttps(Application app) {
        AppNetDelegate.app = app;
        // This certificate step is the only difference from initOkHttp; the timeouts are reapplied
        // from OkHttpManager's own current values.
        OkHttpManager.setCertificates();// Add certificates
        OkHttpManager.setConnectTimeout(OkHttpManager.connectTimeOut);
        OkHttpManager.setReadTimeout(OkHttpManager.readTimeOut);
        OkHttpManager.setWriteTimeout(OkHttpManager.writeTimeOut);//写超时
        OkHttpManager.addNetworkLoadingListener(new HetProgressDlg());
    }

    public static void initOkHttp(Application app) {
        AppNetDelegate.app = app;
        OkHttpManager.setConnectTimeout(OkHttpManager.connectTimeOut);
        OkHttpManager.setReadTimeout(OkHttpManager.readTimeOut);
        OkHttpManager.setWriteTimeout(OkHttpManager.writeTimeOut);//写超时
        OkHttpManager.addNetworkLoadingListener(new HetProgressDlg());
    }

    public static String getHttpVersion() {
        // Lookup order is a non-null httpPrefix, then the http_version resource if it is
        // non-empty, then "v1"; for example, with no override and an empty resource the result is
        // "v1".
        if (null != httpPrefix) return httpPrefix;
        if (app != null) {
            String version = app.getString(com.calsalio.basic.net.R.string.http_version);
            if (!TextUtils.isEmpty(version))
                return version;
        }
        return "v1";
    }

    public static String getHttpVersionV5x() {
        // Same order as getHttpVersion, using httpV5xPrefix, the http_version_v5x resource and the
        // fallback "v5x".
        if (null != httpV5xPrefix) return httpV5xPrefix;
        if (app != null) {
            String version = app.getString(com.calsalio.basic.net.R.string.http_version_v5x);
            if (!TextUtils.isEmpty(version))
                return version;
        }
        return "v5x";
    }

    public static String getHttpPrefixApp() {
        // The field wins whenever it is non-null, even if empty, so setting httpPrefixApp to ""
        // hides the resource; with the field null and either no app or an empty resource, the
        // result is "".
        return getFirstNonNullString(httpPrefixApp, getResString(com.calsalio.basic.net.R.string.http_api_prefix_app, ""));
    }

    public static String getHttpPrefixAccount() {
        return getFirstNonNullString(httpPrefixAccount, getResString(com.calsalio.basic.net.R.string.http_api_prefix_account, ""));
    }

    public static String getHttpPrefixDevice() {
        return getFirstNonNullString(httpPrefixDevice, getResString(com.calsalio.basic.net.R.string.http_api_prefix_device, ""));
    }

    public static String getHttpPrefixMqtt() {
        return getFirstNonNullString(httpPrefixMqtt, getResString(com.calsalio.basic.net.R.string.http_api_prefix_mqtt, ""));
    }

    public static String getHttpPrefixPush() {
        return getFirstNonNullString(httpPrefixPush, getResString(com.calsalio.basic.net.R.string.http_api_prefix_push, ""));
    }

    public static String getHttpPrefixUser() {
        return getFirstNonNullString(httpPrefixUser, getResString(com.calsalio.basic.net.R.string.http_api_prefix_user, ""));
    }

    /**
     * Returns defaultValue when app is null or the resource resolves to an empty string.
     */
    private static String getResString(int res, String defaultValue) {
        if (app != null) {
            String data = app.getString(res);
            if (!TextUtils.isEmpty(data)) {
                return data;
            }
        }
        return defaultValue;
    }

    /**
     * Returns the first non-null argument, so an empty string counts as a value; with a null array
     * or all nulls the result is "".
     */
    private static String getFirstNonNullString(String... prefix) {
        if (null != prefix) {
            for (String value : prefix) {
                if (null != value) {
                    return value;
                }
            }
        }
        return "";
    }

    public static void onTerminate() {
        // Clears RxBus events; AppDelegate.onTerminate calls this.
        RxBus.getInstance().clearEvent();
    }

    public static void setPostApi(String apiName,String path){
        // Registering overwrites any config under the same name, and the new config has
        // forceSignature false.
        apiConfigs.put(apiName,new ApiConfig(METHOD_POST,path));
    }

    public static void setGetApi(String apiName,String path){
        apiConfigs.put(apiName,new ApiConfig(METHOD_GET,path));
    }

    public static ApiConfig getApiConfig(String apiName){
        // Returns null for a name never registered with setPostApi or setGetApi.
        return apiConfigs.get(apiName);
    }

    /**
     * Describes one registered endpoint: its HTTP method, its path and whether it must be signed.
     */
    public static class ApiConfig implements Serializable {

        private String method;
        private String path;
        /**
         * 是否强制使用签名
         */
        private boolean forceSignature;

        public ApiConfig(String method,String path){
            // The two-argument form leaves forceSignature false.
            this(method,path,false);
        }

        public ApiConfig(String method, String path,boolean forceSignature) {
            this.method = method;
            this.path = path;
            this.forceSignature = forceSignature;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getMethod() {
            return method;
        }

        public boolean isGet(){
            // Uses case-sensitive TextUtils.equals, so a method of "get" is neither GET nor POST,
            // and a null method makes both checks false.
            return TextUtils.equals(METHOD_GET,method);
        }

        public boolean isPost(){
            return TextUtils.equals(METHOD_POST,method);
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public boolean isForceSignature() {
            return forceSignature;
        }

        public void setForceSignature(boolean forceSignature) {
            this.forceSignature = forceSignature;
        }
    }

    /**
     * Endpoint path names such as "user/get", given as relative paths rather than full URLs.
     */
    public static class ApiKey {
        /**
         * 获取用户
         */
        public static final String USER_GET = "user/get";

        /**
         * 根据账号获取用户
         */
        public static final String USER_GET_USER_BY_ACCOUNT = "user/getUserByAccount";

        /**
         * 邀请
         */
        public static final String DEVICE_AUTH_INVITE = "device/auth/invite";

        /**
         * 在线升级版本
         */
        public static final String CMS_APP_UPGRADE_GET = "app/cms/app/upgrade/get";

        /**
         * 在线升级版本
         */
        public static final String CMS_APP_GET_LATEST_VERSION = "app/cms/app/upgrade/getLatestVersion";

        /**
         * 请求最新的消息列表数据
         */
        public static final String CMS_GET_MSG_LIST_BY_PAGE = "app/cms/message/getListByPage";

        /**
         * 获取消息类型列表
         */
        public static final String CMS_GET_MSG_TYPE_LIST = "app/cms/message/getMsgTypeList";

        /**
         * 修改消息状态
         */
        public static final String CMS_MESSAGE_UPDATE = "app/cms/message/update";

        /**
         * 获取消息详情
         */
        public static final String CMS_MSG_GET = "app/cms/message/get";

        /**
         * 删除消息
         */
        public static final String CMS_MSG_DELETE = "app/cms/message/delete";

        /**
         * 消息已读
         */
        public static final String CMS_MSG_READED = "app/cms/message/msgReaded";

        /**
         * 同意设备授权
         */
        public static final String DEVICE_AUTH_AGREE = "device/auth/agree";

        /**
         * 获取设备参数
         */
        public static final String GET_DEVICE_PARAM = "device/getParamValue";

        /**
         * 根据设备ID获取产品
         */
        public static final String DEVICE_PRODUCT_GET_BY_DEVICE_ID = "device/product/getBydeviceId";

        /**
         *Mqtt配置
         */
        public static final String MQTT_GET_CONFIG = "mqtt/getConfig";

        /**
         * 获取类型和热点
         */
        public static final String GET_DEVICE_TYPE_AND_HOT = "device/getDeviceTypeAndHot";

        /**
         * 验证验证码
         */
        public static final String ACCOUNT_CHECK_VERICODE = "account/checkVeriCode";

        /**
         * 设置用户名
         */
        public static final String ACCOUNT_REGISTER_SET_ACCOUNT = "account/register/setAccount";

        /**
         * 手机验证码登陆
         */
        public static final String ACCOUNT_LOGIN_BY_MOBILE_PHONE = "account/loginByMobilePhone";

        /**
         * 同意添加好友
         */
        public static final String FRIEND_AGREE = "friend/agree";
    }
}
