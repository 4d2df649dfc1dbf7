package com.calsalio.version.lib.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.version.lib.bean.AppVersionBean;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Cloud requests of the version SDK.
 */
public interface AppVersionApi {

    /**
     * Latest released version of the app (appSign = package name, appType 1 = Android). Posted as
     * a form, the method HetParamsMerge.sign sets.
     */
    @POST("{path}")
    @FormUrlEncoded
    Observable<ApiResult<AppVersionBean>> getAppLatestVersionInfo(
            @Path(value = "path", encoded = true) String path,
            @FieldMap Map<String, String> params);
}
