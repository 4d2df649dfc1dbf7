/*
 * Declares the Retrofit GET endpoints used by GetLocationApi. Each takes its whole relative path
 * as an encoded path segment, so slashes in it are not escaped, and sends the prepared map as
 * query parameters.
 */
package com.calsalio.hetloginbizsdk.api.location;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.bean.AppJsonFileBean;
import com.calsalio.hetloginbizsdk.bean.LocationBean;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface GetLocationService {
    @GET("{path}")
    Observable<ApiResult<LocationBean>> getLocation(
            @Path(value = "path", encoded = true) String path,
            @QueryMap Map<String, String> map);

    @GET("{path}")
    Observable<ApiResult<List<AppJsonFileBean>>> appJsonFile(
            @Path(value = "path", encoded = true) String path,
            @QueryMap Map<String, String> map);

}
