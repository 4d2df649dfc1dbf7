/*
 * Declares the Retrofit endpoints for QR-code login; each posts a form-encoded field map to a path
 * supplied at call time and emits an ApiResult holding a string.
 */
package com.calsalio.hetloginbizsdk.api.qrcode;

import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface QrLoginService {

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> scanLogin(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> scanQrcode(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> map);
}
