/*
 * Retrofit interface for the two account-bind calls; each POSTs a form-encoded field map to a path
 * supplied at call time.
 */
package com.calsalio.hetloginbizsdk.api.bind;

import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface AccountBindService {
    /**
     * encoded = true inserts the path unescaped, so slashes inside it stay path separators.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> getBindVeriCode(@Path(value = "path", encoded = true) String path,
                                                  @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> setBindAccount(@Path(value = "path", encoded = true) String path,
                                                 @FieldMap Map<String, String> map);
}
