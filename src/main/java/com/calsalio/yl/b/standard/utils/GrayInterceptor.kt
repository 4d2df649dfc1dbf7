/*
 * Adds an x-senior-gray header, "1" or "0", to every request through this OkHttp interceptor. The
 * value comes from a flag that setIsGray changes for later requests.
 */
package com.calsalio.yl.b.standard.utils

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * 拦截器 -- 设置灰度header
 */
class GrayInterceptor : Interceptor{
    private var gray = false

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
        return chain.proceed(
            request.addHeader(
                "x-senior-gray",
                if (gray) "1" else "0"
            ).build()
        )
    }

    fun setIsGray(isGray: Boolean) {
        this.gray = isGray
    }

}
