/*
 * Builds Retrofit clients for the Clink endpoints, choosing the release or test base URL when
 * build() runs, based on AppDelegate.isReleaseHost(). A RetrofitBuilder collects OkHttp
 * interceptors in the order they are added, such as a signing one from setSecret or a body-level
 * logger. build() puts them into a fresh OkHttpClient behind RxJava and Gson support. The signing
 * interceptor stamps each request with the current time and an MD5 hex digest of the method, that
 * time and the secret, computed by md5.
 */
package com.meltezo.common.api;

import com.calsalio.basic.AppDelegate;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ClinkApi {
    public static final String BASEURL = "https://open.api.tortanex.cn/clink/api/";
    public static final String BASEURL_TEST = "http://iot.tortanex.net/api/";

    private static String getBaseurl() {
        String baseurl = AppDelegate.isReleaseHost() ? BASEURL : BASEURL_TEST;
        return baseurl;
    }

    public static final String METHOD_POST = "POST";

    public static final String METHOD_GET = "GET";

    public static class RetrofitBuilder {

        List<Interceptor> interceptorList = new ArrayList<>();

        boolean enableLogging;

        /**
         * 设置secret
         *
         * @param secret
         * @return
         */
        public RetrofitBuilder setSecret(final String secret) {
            // Each request gets cln, the current time in milliseconds, and cls, the md5 of the
            // upper-cased HTTP method, cln and secret. With a null secret the request passes
            // through unchanged. Every call creates a new lambda, so calling setSecret twice adds
            // two signing interceptors.
            return addInterceptor(chain -> {
                Request originRequest = chain.request();
                Request request = originRequest;

                if (secret != null) {
                    HttpUrl originUrl = originRequest.url();
                    String cln = String.valueOf(System.currentTimeMillis());
                    HttpUrl url = originUrl.newBuilder().addQueryParameter("cln", cln).addQueryParameter("cls", md5(originRequest.method().toUpperCase(Locale.ROOT), cln, secret)).build();
                    Request.Builder builder = originRequest.newBuilder().url(url);

                    request = builder.build();
                }

                return chain.proceed(request);
            });
        }

        /**
         * 是否开启日志
         *
         * @param enable
         * @return
         */
        public RetrofitBuilder enableLogging(boolean enable) {
            // With enable false nothing is added, and a logger cannot be removed once added.
            if (enable) {
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                // set your desired log level
                interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                addInterceptor(interceptor);
            }
            return this;
        }

        public RetrofitBuilder addInterceptor(Interceptor interceptor) {
            // Duplicates are judged by equals, so for interceptors without their own equals only
            // the very same object counts as present.
            if (!interceptorList.contains(interceptor)) {
                interceptorList.add(interceptor);
            }
            return this;
        }

        /**
         * The base URL is read at this moment, so a later change of host mode needs a new build.
         * Interceptors run in the order they were added.
         */
        public Retrofit build() {
            Retrofit.Builder builder = new Retrofit.Builder()
                    //增加返回值为Observable<T>的支持
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    //增加Gson解析的支持
                    .addConverterFactory(GsonConverterFactory.create())
                    //设置网络请求的Url地址
                    .baseUrl(getBaseurl());

            OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
            for (Interceptor interceptor : interceptorList) {
                okHttpBuilder.addInterceptor(interceptor);
            }

            return builder.client(okHttpBuilder.build()).build();
        }
    }

    public static String md5(String method, String cln, String secret) {
        String plainText;

        // A null cln falls back to the current time in milliseconds. The plain text is method,
        // then cln, then secret, with no separators.
        if (cln == null) plainText = String.valueOf(System.currentTimeMillis());
        else plainText = cln;

        plainText = method + plainText + secret;
        byte[] secretBytes;
        try {
            // getBytes uses the platform default charset; null is returned when MD5 is
            // unavailable.
            secretBytes = MessageDigest.getInstance("MD5").digest(plainText.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder md5code = new StringBuilder();
        for (byte secretByte : secretBytes) {
            // & binds before |, so (0xFF & b) | 0x100 lies in 0x100..0x1FF and always has three
            // hex digits. Dropping the first digit keeps a leading zero: byte 0x0A gives "10a" and
            // then "0a", for 32 characters over 16 bytes.
            String hexString = Integer.toHexString(0xFF & secretByte | 0x100);
            md5code.append(hexString.substring(1, 3));
        }
        return md5code.toString();
    }
}
