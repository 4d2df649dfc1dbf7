/*
 * Declares the password endpoints as Retrofit form-encoded POSTs, one for each PasswordApi method.
 * The relative path fills {path} with slashes left unescaped, and the map becomes the form body.
 * Only setPassword returns an AuthModel; the others return a String payload inside ApiResult.
 * Method names match PasswordApi except setBindPassword, which PasswordApi calls from setBindPwd.
 */
package com.calsalio.hetloginbizsdk.api.password;

import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface PasswordService {
    @POST("{path}")
    @FormUrlEncoded
    Observable<ApiResult<AuthModel>> setPassword(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> para);

    @POST("{path}")
    @FormUrlEncoded
    Observable<ApiResult<String>> findbackSetPwd(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> para);

    @POST("{path}")
    @FormUrlEncoded
    Observable<ApiResult<String>> updatePwd(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> para);

    @POST("{path}")
    @FormUrlEncoded
    Observable<ApiResult<String>> checkPassword(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> para);

    @POST("{path}")
    @FormUrlEncoded
    Observable<ApiResult<String>> setBindPassword(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> para);

    @POST("{path}")
    @FormUrlEncoded
    Observable<ApiResult<String>> getBindVeriCode(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> para);
}
