/*
 * Declares the Retrofit endpoints for registration and password-recovery verification codes; each
 * posts a form-encoded field map to a full path supplied at call time and emits an ApiResult
 * holding a string.
 */
package com.calsalio.hetloginbizsdk.api.registerFindPwd;

import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface RegisterFindPwdService {

    /**
     * Because the path is marked encoded, its slashes reach the URL as written rather than being
     * escaped.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> checkVeriCode(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> map);
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> checkVeriCode_findPwd(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> map);
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> getVeriCode(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> map);
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> getVeriCode_findPwd(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> map);
}
