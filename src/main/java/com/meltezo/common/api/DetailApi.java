/*
 * Lazily created singleton that wraps DeviceDetailApi for device info, unbinding and MAC lookup.
 * Each method builds a path from the HTTP version and gathers its parameters through
 * HetParamsMerge, which also takes that same path and flags for HTTPS, signing, access token and
 * timestamp. Each then composes RxSchedulers._io_main(), which, as the return types show, also
 * turns Observable<ApiResult<T>> into Observable<T>.
 */
package com.meltezo.common.api;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;

import rx.Observable;

public class DetailApi {

    private final DeviceDetailApi apiService;

    @Deprecated
    public DetailApi() {
        // The Retrofit instance comes from RetrofitManager, tagged with this class name.
        apiService = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create
                (DeviceDetailApi.class);
    }

    /**
     * Holder idiom: the instance is created on the first getApi call, and the JVM's class
     * initialization runs that creation once even under concurrent calls.
     */
    private static class ApiHolder {
        static final DetailApi instance = new DetailApi();
    }

    public static DetailApi getApi() {
        return ApiHolder.instance;
    }

    /**
     *
     * @param deviceId
     * @return
     */
    public Observable<DeviceBean> getDeviceInfo(String deviceId) {
        String path = "/"+AppDelegate.getHttpVersion()+"/device/getDeviceInfo";
        // Only this request turns signing off and adds version 1.1 and appType 1; unbind and
        // getDeviceMac both sign.
        Observable<ApiResult<DeviceBean>> observable = apiService.getDeviceInfo(path, new HetParamsMerge()
                .add("deviceId", deviceId)
                .add("version", "1.1")
                .add("appType","1")
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams());
        return observable.compose(RxSchedulers._io_main());
    }
    /**
     * 解绑
     */
    public Observable<String> unbind(String deviceId) {
        String path = "/"+AppDelegate.getHttpVersion()+"/device/unbind";
        Observable<ApiResult<String>> observable = apiService.unbind(path,
                new HetParamsMerge()
                        .add("deviceId", deviceId)
                        .setPath(path)
                        .isHttps(true)
                        .sign(true)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams());
        return observable.compose(RxSchedulers._io_main());
    }

    /**
     * 查询绑定状态
     * @param tortaNexMac
     * @return
     */
    public Observable<DeviceMacApiResult> getDeviceMac(String tortaNexMac) {
        String strUrl = "/"+AppDelegate.getHttpVersion()+"/device/getDeviceMac";
        return apiService.getDeviceMac(strUrl,
                new HetParamsMerge()
                        .add("mac", tortaNexMac)
                        .setPath(strUrl)
                        .isHttps(true)
                        .sign(true)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams())
                .compose(RxSchedulers._io_main());
    }

}
