/*
 * Client for device configuration calls, obtainable only through Builder. Builder creates the
 * Retrofit service on the shared OkHttpManager client, with a base URL of host plus HTTP version,
 * and picks appId and appSecret. Read calls pass the access token, appId and a millisecond
 * timestamp as unsigned query parameters. Write calls put the same values and their payload into a
 * map, sign it with sign, add the result under the key sign and post the map as form fields. Every
 * call subscribes on the IO scheduler and observes on the main thread.
 */
package com.meltezo.common.api;

import android.text.TextUtils;

import com.meltezo.common.api.response.GetConfigDataBean;
import com.meltezo.common.api.response.GetDeviceIdentifierBean;
import com.meltezo.common.api.response.SetConfigBean;
import com.meltezo.common.api.response.SetConfigDataBean;
import com.meltezo.common.ui.AppManager;
import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.log.Logc;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 提供调用clife的api的方法
 */
public class TortanexApi {

    /**
     * Set only by Builder.build, together with appId and appSecret.
     */
    private TortanexApiService service;
    //调用其他api传入的参数包含appId
    private String appId;
    //调用其他api需要用到appSecret计算sign值
    private String appSecret;

    /**
     * Path: 路径常量类
     */
    public static class Path {

        /** 获取设备标识码 */
        public static final String GET_DEVICE_IDENTIFIER = "device/getDeviceIdentifer";
        /** 获取配置数据 */
        public static final String GET_CONFIGURATION_DATA = "device/config/getConfigData";
        /** 下发配置信息 */
        public static final String SET_CONFIGURATION_DATA = "device/config/configurationData";
        /** 修改配置信息 */
        public static final String SET_CONFIG = "device/config/set";

    }

    private static final String POST = "POST";
    /**
     * Read once when the class loads, so getBaseurl never sees a later change to the HTTP version.
     */
    private static final String VERSION = AppNetDelegate.getHttpVersion();

    //设备不在线时数据是否直接下发
    public static final int OFFLINE_SEND_TRUE = 0;

    public static final int OFFLINE_SEND_FALSE = 1;

    //配置方式：仅保存或保存并下发
    public static final int SET_CONFIG_SAVE_ONLY = 1;
    public static final int SET_CONFIG_SAVE_AND_SEND = 0;

    /** 调用api的域名 */
    private static String getBaseurl() {
        // An empty host falls back to RELEASE_HOST, and a slash is added if missing. The version
        // and a slash are then appended, so host H with version V gives H/V/. Retrofit requires
        // that trailing slash to resolve the relative Path constants.
        String host = AppGlobalHost.getHost();
        if (TextUtils.isEmpty(host)) {
            host = AppGlobalHost.RELEASE_HOST;
        }
        if (!host.endsWith("/")) {
            host += "/";
        }
        host += VERSION + "/";
        return host;
    }

    /**
     * 私有的构造函数, 只能通过 Builder 创建
     */
    private TortanexApi() {

    }

    /**
     * 按照调用api的结构协议，执行网络请求操作。
     *
     * @param deviceId
     * @return
     */
    public Observable<GetDeviceIdentifierBean> getDeviceIdentifier(String deviceId) {
        Logc.d("getDeviceIdentifier " + deviceId);

        // The access token is read from TokenManager on each call, not once when the instance is
        // built.
        return service.getDeviceIdentifier(TokenManager.getInstance().getAuthModel().getAccessToken(), appId, System.currentTimeMillis(), 11, deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取配置信息
     *
     * @param deviceId
     * @return
     */
    public Observable<GetConfigDataBean> getDeviceConfigData(String deviceId) {
        Logc.d("getDeviceConfigData " + deviceId);

        return service.getConfigData(appId, TokenManager.getInstance().getAuthModel().getAccessToken(), System.currentTimeMillis(), deviceId, "1.1").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 设置配置信息
     *
     * @param deviceId
     * @return
     */
    public Observable<SetConfigDataBean> setDeviceConfigData(String deviceId, String json, int isSentDown) {
        // HashMap order does not matter here because sign sorts the keys.
        Map<String, Object> map = new HashMap<>();
        map.put("appId", appId);
        map.put("accessToken", TokenManager.getInstance().getAuthModel().getAccessToken());
        map.put("timestamp", System.currentTimeMillis());
        map.put("deviceId", deviceId);
        map.put("json", json);
        map.put("source", 4);
        map.put("isSentDown", isSentDown);
        // The signed URL is rebuilt from getBaseurl() plus the same path the service annotation
        // uses. It matches the URL actually requested only while the host is unchanged since
        // build().
        String url = getBaseurl() + Path.SET_CONFIGURATION_DATA;
        // The signature is computed before the sign entry is added, so it never signs itself.
        String sign = sign(POST, url, map);
        map.put("sign", sign);

        return service.setConfigData(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 设置配置信息
     *
     * @param
     * @return
     */
    public Observable<SetConfigBean> setConfig(String deviceId, String json) {
        // Defaults to OFFLINE_SEND_FALSE.
        return setConfig(deviceId, json, OFFLINE_SEND_FALSE);
    }

    /**
     * 设置配置信息
     *
     * @param isOfflineSend OFFLINE_SEND_TRUE 或 OFFLINE_SEND_FALSE
     * @return
     */

    public Observable<SetConfigBean> setConfig(String deviceId, String json, int isOfflineSend) {
        Map<String, Object> map = new HashMap<>();
        map.put("appId", appId);
        map.put("accessToken", TokenManager.getInstance().getAuthModel().getAccessToken());
        map.put("timestamp", System.currentTimeMillis());
        map.put("deviceId", deviceId);
        map.put("json", json);
        map.put("source", 4);
        map.put("isOfflineSend", isOfflineSend);
        String url = getBaseurl() + Path.SET_CONFIG;
        String sign = sign(POST, url, map);
        map.put("sign", sign);
        return service.setConfig(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds method plus url, then every non-null entry as key=value& in ascending key order, then
     * appSecret, and returns the md5 hex of that text. For POST, url U and {b=2, a=1, c=null}, the
     * input is POSTUa=1&b=2& followed by the secret. Values go through toString, so numbers appear
     * in decimal.
     */
    private String sign(String method, String url, Map<String, Object> map) {
        String result = null;
        StringBuilder sign = new StringBuilder();
        sign.append(method).append(url);
        // 将 Map 转换数组进行排序，升序
        List<String> list = new ArrayList<>(map.keySet());
        Collections.sort(list);
        // 转换为字符串
        for (String str : list) {
            Object value = map.get(str);
            if (value != null) {
                sign.append(str).append("=").append(value).append("&");
            }
        }
        // Only the method and URL are logged, never the signed parameters or the secret.
        System.out.println("okhttp signature=" + method + url);
        sign.append(appSecret);
        //md5转换
        result = md5(sign.toString());
        return result;
    }

    /**
     * Uses the same hex encoding as ClinkApi.md5: each byte is or-ed with 0x100 and trimmed to two
     * lowercase hex digits, 32 in all. Returns null if MD5 is unavailable.
     */
    private static String md5(String plainText) {
        byte[] secretBytes = null;
        try {
            secretBytes = MessageDigest.getInstance("MD5").digest(plainText.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder md5code = new StringBuilder();
        for (byte secretByte : secretBytes) {
            String hexString = Integer.toHexString(0xFF & secretByte | 0x100);
            md5code.append(hexString.substring(1, 3));
        }
        String result = md5code.toString();
        return result;
    }


    /**
     * 构建器
     */
    public static class Builder {

        /**
         * build() assembles the whole API in one step, and the base URL is fixed at that moment.
         */
        public Builder() {

        }

        /**
         * @return
         */
        public TortanexApi build() {
            // Api 类
            TortanexApi api = new TortanexApi();
            //Retrofit.Builder 对象
            Retrofit.Builder builder = new Retrofit.Builder()
                    //增加返回值为Observable<T>的支持
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    //增加Gson解析的支持
                    .addConverterFactory(GsonConverterFactory.create())
                    //设置网络请求的Url地址
                    .baseUrl(getBaseurl());

            //使用OkHttpManager的okHttpClient创建service
            api.service = builder.client(OkHttpManager.getClient()).build().create(TortanexApiService.class);
            //获取appId
            api.appId = (AppConstant.APPID != null) ? AppConstant.APPID : AppManager.APPID.getAppId();
            //获取appSerect
            api.appSecret = (AppConstant.APP_SECRET != null) ? AppConstant.APP_SECRET : AppManager.APPID.getAppSecret();

            // appId and appSecret are each taken from AppConstant when set there, otherwise from
            // AppManager.APPID, and each choice is made on its own.
            return api;
        }
    }

}
