/*
 * Retrofit GET returning an H5VirtualBean result. The path is inserted as-is because encoded is
 * true, and params become query parameters.
 */
package com.calsalio.h5.sdk.mvp.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.bean.H5VirtualBean;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface H5VirtualApi {
    @GET("{path}")
    Observable<ApiResult<H5VirtualBean>> getH5Virtual(@Path(value = "path", encoded = true) String path,
                                                      @QueryMap Map<String, String> params
    );
}
