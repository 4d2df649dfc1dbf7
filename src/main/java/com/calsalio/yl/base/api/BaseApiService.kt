/*
 * Declares the Retrofit endpoints BaseApi calls, each returning the raw ResponseBody for BaseApi
 * to parse. The POST paths fill an encoded {url} template, so slashes stay unescaped, while GET
 * takes a full @Url plus query parameters.
 */
package com.calsalio.yl.base.api

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Url
import rx.Observable

interface BaseApiService {

    @POST("{url}")
    fun postBody(@Path(value = "url", encoded = true) url: String, @Body body: Any): Observable<ResponseBody>


    @POST("{url}")
    fun postBody2(@Path(value = "url", encoded = true) url: String, @Body body: RequestBody): Observable<ResponseBody>


    @GET
    operator fun get(
        @Url url: String,
        @QueryMap maps: Map<String, String>
    ): Observable<ResponseBody>

}
