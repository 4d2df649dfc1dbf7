/*
 * Retrofit interface for the pre-pay order call, used only through H5PayApi.
 */
package com.calsalio.h5.sdk.ui.pay;

import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface H5PayService {

    /**
     * encoded=true puts the path in without escaping, so its slashes stay as path separators.
     */
    @POST("{path}")
    @FormUrlEncoded
    Observable<ApiResult<String>> prePayOrder(@Path(value="path",encoded=true) String path,
                                              @FieldMap Map<String, String> params);

}
