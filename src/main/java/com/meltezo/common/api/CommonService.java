/*
 * Retrofit declarations behind CommonApi. Paths given as encoded @Path values keep their slashes,
 * so callers pass whole relative paths. getToken posts form fields to an absolute URL, which
 * overrides the base URL.
 */
package com.meltezo.common.api;

import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

public interface CommonService {

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("")
    Observable<ApiResult> login(@Url String url, @Body RequestBody requestBody);


    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("{path}")
    Observable<CommonApiResult<String>> mappingSerial(@Path(value = "path", encoded = true) String path, @Body RequestBody requestBody);

    @GET("{path}")
    @Headers("Content-Type: application/json;charset=UTF-8")
    Observable<ApiResult<String>> getSerial(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);

    /**
     * 获取萤石token
     *
     * @return
     */
    @FormUrlEncoded
    @POST("https://open.ys7.com/api/lapp/token/get")
    Observable<ApiResult<String>> getToken(@Field("appKey") String appKey, @Field("appSecret") String appSecret);

}
