package com.calsalio.basic.data.api.utils;

import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.StrategyBean;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * The common cloud requests behind Api. Each path is passed whole (encoded, so its slashes are
 * kept) and the parameters come from HetParamsMerge.
 */
public interface ApiService {

    /**
     * 上报推送通道 Registration，申请策略号
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<StrategyBean>> addImei(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * 获取策略号，业务参数为 JSON 请求体，公共参数在查询串中
     */
    @POST("{path}")
    Observable<ApiResult<StrategyBean>> getStrategy(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params, @Body RequestBody json);

    /**
     * 获取当前登录用户（GET）
     */
    @GET("{path}")
    Observable<ApiResult<Object>> getUserInfo(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);

    /**
     * 获取当前登录用户（POST，接口配置为 POST 时）
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<Object>> postUserInfo(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * 账号密码登录
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<AuthModel>> login(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);
}
