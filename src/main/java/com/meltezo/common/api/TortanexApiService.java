package com.meltezo.common.api;

import com.meltezo.common.api.response.GetConfigDataBean;
import com.meltezo.common.api.response.GetDeviceIdentifierBean;
import com.meltezo.common.api.response.SetConfigBean;
import com.meltezo.common.api.response.SetConfigDataBean;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * clife里关于配置的网络请求接口
 *
 */
public interface TortanexApiService {

    /** 获取设备标识码 */
    @POST(TortanexApi.Path.GET_DEVICE_IDENTIFIER)
    Observable<GetDeviceIdentifierBean> getDeviceIdentifier(@Query("accessToken") String accessToken, @Query("appId") String appId,
                                                            @Query("timestamp") long timestamp, @Query("moduleType") int moduleType,
                                                            @Query("deviceId") String deviceId);

    /** 获取设备配置数据 */
    @GET(TortanexApi.Path.GET_CONFIGURATION_DATA)
    Observable<GetConfigDataBean> getConfigData(@Query("appId") String appId, @Query("accessToken") String accessToken,
                                                @Query("timestamp") long timestamp, @Query("deviceId") String deviceId,
                                                @Query("version") String version);

    /** 下发配置信息 */
    @FormUrlEncoded
    @POST(TortanexApi.Path.SET_CONFIGURATION_DATA)
    Observable<SetConfigDataBean> setConfigData(@FieldMap Map<String, Object> map);


    /** 修改配置信息 */
    @FormUrlEncoded
    @POST(TortanexApi.Path.SET_CONFIG)
    Observable<SetConfigBean> setConfig(@FieldMap Map<String, Object> map);

}
