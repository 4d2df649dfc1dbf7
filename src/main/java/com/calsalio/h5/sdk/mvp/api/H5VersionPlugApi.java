/*
 * Retrofit GET for the latest H5 plugin version. The caller's path is inserted as-is because
 * encoded is true, and the map becomes query parameters.
 */
package com.calsalio.h5.sdk.mvp.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.bean.JsDeviceVersionBean;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 功能描述: 获取h5最新版本的接口
 */

public interface H5VersionPlugApi {

    @GET("{path}")
    Observable<ApiResult<JsDeviceVersionBean>> getH5VersionPlug(@Path(value = "path", encoded = true) String path,
                                                                @QueryMap Map<String, String> parms
    );
}
