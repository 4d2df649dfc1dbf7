/*
 * Wraps the Retrofit service in a lazily built singleton that gives callers typed Observables.
 * Each request maps the raw ResponseBody through ApiResultFunc, built from a Class or a Type, and
 * then composes RxSchedulers._io_main(). The constructor creates the service and stores it in the
 * companion. release only drops the singleton, so the next instance read builds a new one.
 */
package com.calsalio.yl.base.api

import com.calsalio.basic.base.helper.RxSchedulers
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag
import com.calsalio.basic.data.http.retrofit2.RetrofitManager
import okhttp3.RequestBody
import rx.Observable
import java.lang.reflect.Type

class BaseApi private constructor() {

    init {
        baseApiService = RetrofitManager.getRetrofit(OkHttpTag(javaClass.name))
            .create(BaseApiService::class.java)
    }

    fun <T> postBody(url: String, body: Any, clazz: Class<T>): Observable<T> {
        return baseApiService.postBody(url, body)
            .map(ApiResultFunc(clazz))
            .compose(RxSchedulers._io_main())
    }

    /**
     * Takes a prebuilt RequestBody, so the caller sets the content type instead of a Retrofit
     * converter serializing the body.
     */
    fun <T> postBody2(url: String, body: RequestBody, clazz: Class<T>): Observable<T> {
        return baseApiService.postBody2(url, body)
            .map(ApiResultFunc(clazz))
            .compose(RxSchedulers._io_main())
    }

    operator fun <T> get(
        url: String,
        parameters: Map<String, String>,
        clazz: Class<T>
    ): Observable<T> {
        return baseApiService.get(url, parameters)
            .map(ApiResultFunc(clazz))
            .compose(RxSchedulers._io_main())
    }

    /**
     * Takes a reflected Type so a parameterized result can be described, and T must be given
     * explicitly because it can't be inferred from type.
     */
    operator fun <T> get(
        url: String,
        parameters: Map<String, String>,
        type: Type
    ): Observable<T> {
        return baseApiService.get(url, parameters)
            .map(ApiResultFunc<T>(type))
            .compose(RxSchedulers._io_main())
    }


    companion object {

        /**
         * Assigned only in init, and release leaves it holding the last service.
         */
        private lateinit var baseApiService: BaseApiService

        // 双重检查加锁的懒加载单例
        private var baseApi: BaseApi? = null
            get() {
                if (field == null) {
                    synchronized(BaseApi::class.java) {
                        if (field == null) field = BaseApi()
                    }
                }
                return field
            }

        /**
         * The getter above fills the field before returning, so the assertion holds.
         */
        val instance get() = baseApi!!

        @JvmStatic
        fun release() {
            baseApi = null
        }


    }
}
