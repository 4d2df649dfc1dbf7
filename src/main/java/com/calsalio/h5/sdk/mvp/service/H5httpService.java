/*
 * Retrofit interface for generic H5 proxy calls and for user and device lookups. Each method takes
 * its full request path as a parameter instead of using a fixed route. Because each path is bound
 * with encoded set to true, slashes and query characters in it are inserted as given rather than
 * escaped. Methods typed ApiResult are parsed into that wrapper, while the String variants return
 * the body as text.
 */
package com.calsalio.h5.sdk.mvp.service;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.sdk.bean.H5UserBean;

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

public interface H5httpService {

    /**
     * Form-encoded POST: each map entry becomes a form field in the request body.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<Object>> relProxyPostHttp(@Path(value = "path",encoded = true) String url,
                                                   @FieldMap Map<String, String> body);
    @FormUrlEncoded
    @POST("{path}")
    Observable<String> relProxyPostHttp1(@Path(value = "path",encoded = true) String url,
                                                   @FieldMap Map<String, String> body);

    /**
     * Sends a body the caller builds with OkHttp as it is, so the caller sets its content type.
     */
    @POST("{path}")
    Observable<String> relProxyPostHttp2(@Path(value = "path",encoded = true) String path, @Body RequestBody body);

    @GET("{path}")
    Observable<ApiResult<Object>> relProxyGetHttp(@Path(value = "path",encoded = true) String url,@QueryMap Map<String, String> params);

    @GET("{path}")
    Observable<String> relProxyGetHttp1(@Path(value = "path",encoded = true) String url,@QueryMap Map<String, String> params);

    /**
     * Although these requests are sent as POST, the params go into the query string, not the body.
     */
    @POST("{path}")
    Observable<ApiResult<DeviceBean>> getDeviceInfo(@Path(value = "path",encoded = true) String url, @QueryMap Map<String, String> params );

    @POST("{path}")
    Observable<ApiResult<H5UserBean>> getUserInfo(@Path(value = "path",encoded = true) String url, @QueryMap Map<String, String> params );

    @GET("{path}")
    Observable<ApiResult<H5UserBean>> getUserInfoByGet(@Path(value = "path",encoded = true) String url, @QueryMap Map<String, String> params );

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<Object>> absProxyPostHttp(@Path(value = "path",encoded = true) String url,
                                                   @FieldMap Map<String, String> body);
    @GET("{path}")
    Observable<ApiResult<Object>> absProxyGetHttp(@Path(value = "path",encoded = true) String url,@QueryMap Map<String, String> params);

}
