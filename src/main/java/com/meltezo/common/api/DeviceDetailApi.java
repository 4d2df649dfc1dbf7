/*
 * Retrofit interface for DetailApi. getDeviceInfo sends its parameters as a GET query, while
 * unbind and getDeviceMac post them as form fields. Every path is marked encoded, so the slashes
 * in the paths DetailApi passes stay literal.
 */
package com.meltezo.common.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface DeviceDetailApi {

    /**
     * 设备
     *
     * @param path
     * @return
     */
    @GET("{path}")
    Observable<ApiResult<DeviceBean>> getDeviceInfo(@Path(value = "path", encoded = true) String path, @QueryMap
            Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> unbind(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> map);


    /**
     * 查询绑定状态
     * @param path
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<DeviceMacApiResult>> getDeviceMac(@Path(value = "path", encoded = true) String path, @FieldMap
            Map<String, String> map);
}
