/*
 * Declares the login endpoints as Retrofit form-encoded POSTs. The relative path fills the {path}
 * placeholder with slashes left unescaped, and the prepared map is sent as form fields in the
 * body. All four methods share this shape and differ only in response type: AuthModel for the two
 * login calls and String for the others.
 */
package com.calsalio.hetloginbizsdk.api.login;

import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface LoginService {
    @POST("{path}")
    @FormUrlEncoded
    Observable<ApiResult<AuthModel>> login(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> para);

    @POST("{path}")
    @FormUrlEncoded
    Observable<ApiResult<String>> getVeriCode(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> para);

    @POST("{path}")
    @FormUrlEncoded
    Observable<ApiResult<AuthModel>> loginByMobilePhone(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> para);

    @POST("{path}")
    @FormUrlEncoded
    Observable<ApiResult<String>> checkPhone(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> para);
}
