/*
 * Builds Rx Observables for the login SDK's account and user requests, each aimed at
 * AppGlobalHost.getHost(). Every method fills a HetParamsMerge with its fields, sets the path,
 * HTTPS, signing, timestamp and access-token flags on it, and hands the resulting parameters and a
 * Gson TypeToken type to a new HeTHttpApi. Phone numbers are sent as the SecurityUtils.aes output
 * keyed by AppConstant.APP_SECRET. Callers reach the methods through one lazily created shared
 * instance.
 */
package com.calsalio.hetloginbizsdk.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.http.HeTHttpApi;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.constant.HetLoginSDKRequestURL;
import com.calsalio.hetloginbizsdk.utils.SecurityUtils;
import com.calsalio.thirdlogin.model.HetThirdLoginInfo;

import rx.Observable;

public class LoginHttpApi {

    private static LoginHttpApi instance = null;

    private LoginHttpApi() {
    }

    /**
     * Creates the instance on first call; the second null check inside the lock stops a thread
     * that waited on the lock from building another one.
     */
    public static LoginHttpApi getInstance() {
        if (instance == null) {
            synchronized (LoginHttpApi.class) {
                if (instance == null) {
                    instance = new LoginHttpApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获取验证码
     */
    public Observable<ApiResult<String>> getVeriCode(String mobilePhone) {


        String path = LoginConst.PATH.GETVERICODE;


        // Computed even when mobilePhone is empty, but only added to the request when it is not.
        String aes = SecurityUtils.aes(AppConstant.APP_SECRET, mobilePhone);

        HetParamsMerge param = new HetParamsMerge();

        if (!TextUtils.isEmpty(mobilePhone))
            param.add("mobilePhone", aes);
        param.add("version", "1.1");

        HeTHttpApi httpApi = new HeTHttpApi();

        // The anonymous TypeToken subclass keeps the generic ApiResult<String> type at runtime so
        // the response can be parsed into it.
        java.lang.reflect.Type type = new TypeToken<ApiResult<String>>() {
        }.getType();


        // Sent with accessToken(false), unlike checkVeriCode and getUserInfo, which pass true.
        return httpApi.post(AppGlobalHost.getHost(), path, param.setPath(path).isHttps(true).sign(true).accessToken(false).timeStamp(true).getParams(), type);

    }

    /**
     * 检测验证码
     *
     * @param code        验证码
     * @param mobilePhone 手机号
     */
    public Observable<ApiResult<String>> checkVeriCode(String code, String mobilePhone) {




        String path = LoginConst.PATH.CHECKVERICODE;
        String aes = SecurityUtils.aes(AppConstant.APP_SECRET, mobilePhone);

        // A registered ApiConfig for this key replaces the default LoginConst path; with none, the
        // default is kept.
        AppNetDelegate.ApiConfig apiConfig = AppNetDelegate.getApiConfig("account/checkVeriCode");
        if (apiConfig != null) {
            path = apiConfig.getPath();
        }

        HetParamsMerge param = new HetParamsMerge();

        if (!TextUtils.isEmpty(code))
            param.add("code", code);

        // The phone goes under the key account here, not mobilePhone as in getVeriCode.
        if (!TextUtils.isEmpty(mobilePhone))
            param.add("account", aes);


        HeTHttpApi httpApi = new HeTHttpApi();

        java.lang.reflect.Type type = new TypeToken<ApiResult<String>>() {
        }.getType();


        return httpApi.post(AppGlobalHost.getHost(), path, param.setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams(), type);

    }

    /**
     * 获取用户信息
     */
    public Observable<ApiResult<HetUserInfoBean>> getUserInfo() {

        String path = HetLoginSDKRequestURL.User.GET_USER_INFO;

        // When present, the config sets both the path and, through isPost, the HTTP method; with
        // no config the request is a GET on GET_USER_INFO.
        AppNetDelegate.ApiConfig apiConfig = AppNetDelegate.getApiConfig("user/get");
        if (apiConfig != null) {
            path = apiConfig.getPath();
        }

        HetParamsMerge paramsMerge = new HetParamsMerge();

        HeTHttpApi httpApi = new HeTHttpApi();

        java.lang.reflect.Type type = new TypeToken<ApiResult<HetUserInfoBean>>() {
        }.getType();

        // POST uses sign(true) and GET uses signget(true); no fields of its own are added to
        // paramsMerge either way.
        if (apiConfig != null && apiConfig.isPost())
            return httpApi.post(AppGlobalHost.getHost(), path, paramsMerge.setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams(), type);
        else
            return httpApi.get(AppGlobalHost.getHost(), path, paramsMerge.setPath(path).isHttps(true).signget(true).accessToken(true).timeStamp(true).getParams(), type);

    }

    /**
     * 三方登陆
     */
    public Observable<ApiResult<AuthModel>> login(String mobilePhone, String randomCode, HetThirdLoginInfo userInfo) {

        String path = LoginConst.PATH.LOGIN;
        String aes = SecurityUtils.aes(AppConstant.APP_SECRET, mobilePhone);

        HetParamsMerge param = new HetParamsMerge();

        // userInfo must not be null; thirdId, type and sync=0 are added on every call, while the
        // profile fields below are added only when non-empty.
        param.add("thirdId", userInfo.getUnionid());
        param.add("type", userInfo.getType());
        param.add("sync", "0");
        if (!TextUtils.isEmpty(userInfo.getNickname())) {
            param.add("userName", userInfo.getNickname());
        }

        if (!TextUtils.isEmpty(userInfo.getHeadimgurl())) {
            param.add("avatar", userInfo.getHeadimgurl());
        }
        if (!TextUtils.isEmpty(userInfo.getSex())) {
            param.add("sex", userInfo.getSex());
        }
        if (!TextUtils.isEmpty(userInfo.getBirthday())) {
            param.add("birthday", userInfo.getBirthday());
        }
        if (!TextUtils.isEmpty(userInfo.getWeight())) {
            param.add("weight", userInfo.getWeight());
        }
        if (!TextUtils.isEmpty(userInfo.getHeight())) {
            param.add("height", userInfo.getHeight());
        }
        if (!TextUtils.isEmpty(userInfo.getCity())) {
            param.add("city", userInfo.getCity());
        }

        // Phone and randomCode are optional, so an empty value leaves that field out of the
        // request.
        if (!TextUtils.isEmpty(mobilePhone))
            param.add("phone", aes);

        if (!TextUtils.isEmpty(randomCode))
            param.add("randomCode", randomCode);

        HeTHttpApi httpApi = new HeTHttpApi();

        java.lang.reflect.Type type = new TypeToken<ApiResult<AuthModel>>() {
        }.getType();

        // Like getVeriCode, this is sent without an access token; the response is parsed into an
        // AuthModel.
        return httpApi.post(AppGlobalHost.getHost(), path, param.setPath(path).isHttps(true).sign(true).accessToken(false).timeStamp(true).getParams(), type);

    }
}
