package com.calsalio.hetlogmanagersdk.logConfig;

import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Cloud requests of the log SDK.
 */
public interface HetLogService {

    /**
     * The value stored in the cloud under a parameter name (for the log SDK, the log switches of the
     * app's package). Posted as a form, the method HetParamsMerge.sign sets.
     */
    @POST("{path}")
    @FormUrlEncoded
    Observable<ApiResult<ParamValueBean>> getParamValue(
            @Path(value = "path", encoded = true) String path,
            @FieldMap Map<String, String> map);
}
