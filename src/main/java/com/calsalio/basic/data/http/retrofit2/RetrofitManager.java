/*
 * Builds Retrofit clients that decode JSON with a configured Gson and return calls through the
 * RxJava call adapter. One static builder is created lazily from OkHttpManager's client and
 * AppGlobalHost's host on the first getRetrofit(tag) call. Each later call builds a fresh Retrofit
 * from that builder, stores it in the static retrofit field and hands the tag to the first
 * HeTNetworkLoadingInterceptor among the client's interceptors. enableLongOrDoublePolicy only
 * matters when a builder is made, so call it before the first getRetrofit(tag), or call release()
 * afterwards.
 */
package com.calsalio.basic.data.http.retrofit2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.data.http.okhttp.interceptor.HeTNetworkLoadingInterceptor;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.converter.GsonConverterFactory;
import com.calsalio.basic.http.HttpApi;

import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class RetrofitManager {
    
    /**
     * The flag is read only inside getRetrofitBuilder, so builders and Gson instances that already
     * exist keep the policy they were built with.
     */
    public static void enableLongOrDoublePolicy(boolean useLongOrDoublePolicy) {
        RetrofitManager.useLongOrDoublePolicy = useLongOrDoublePolicy;
    }
    
    protected static boolean useLongOrDoublePolicy = false;
    private RetrofitManager() {
    }
    
    protected static Retrofit.Builder builder;
    protected static Retrofit retrofit;
    private static void create() {
        builder =  getRetrofitBuilder(OkHttpManager.getClient());
    }
    
    public static Retrofit getRetrofit(OkHttpTag tag) {
        if(builder==null) {
            create();
        }
        // Each call returns a new Retrofit, but all of them share the cached builder's
        // OkHttpClient. The tag is therefore written into the same interceptor instance every
        // time, and the most recent tag applies to every one of them.
        retrofit =createRetrofit(builder.build(),tag);
        return retrofit;
    }
    
    private static Retrofit.Builder getRetrofitBuilder(OkHttpClient okHttpClient) {
        return getRetrofitBuilder(okHttpClient, AppGlobalHost.getHost());
    }
    public static Retrofit.Builder getRetrofitBuilder(OkHttpClient okHttpClient, String url) {
        // Final, transient and static fields are skipped both when writing and when reading JSON,
        // and serializeNulls writes null fields as explicit JSON nulls instead of dropping them.
        GsonBuilder gsonBuilder =  new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).serializeNulls();
    
        if(useLongOrDoublePolicy){
            // Under this policy, numbers read into untyped targets such as Object or Map values
            // become Long when integral and Double otherwise, so 42 gives Long 42 instead of the
            // default Double 42.0.
            gsonBuilder.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE);
        }
        HttpApi.registerTypeAdapterToSupportDateStringAsLong(gsonBuilder);
        Gson gson =  gsonBuilder.create();
    
    
        // Retrofit rejects a base URL whose path lacks a trailing slash, so one is appended when
        // missing; a host ending in "/api" becomes "/api/".
        return new Retrofit.Builder()
                .baseUrl(url.endsWith("/") ? url : url + "/")
                .client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson));
    }
    
    public static Retrofit getRetrofitByOkHttp(OkHttpClient okHttpClient) {
        return getRetrofitBuilder(okHttpClient).build();
    }
    
    
    /**
     * Only the application interceptors from interceptors() are searched, not network
     * interceptors. The first matching one gets the tag and the search stops, and the same
     * Retrofit is returned whether or not a match was found.
     */
    public static Retrofit createRetrofit(Retrofit retrofit, OkHttpTag tag){
        Call.Factory callback = retrofit.callFactory();
        if(callback instanceof OkHttpClient) {
            final OkHttpClient client = (OkHttpClient)callback;
            List<Interceptor> interceptors = client.interceptors();
            if(interceptors!=null) {
                Iterator<Interceptor> it = interceptors.iterator();
        
                while(it.hasNext()) {
                    Interceptor interceptor = it.next();
                    if (interceptor != null && interceptor instanceof HeTNetworkLoadingInterceptor) {
                        HeTNetworkLoadingInterceptor loadingInterceptor = (HeTNetworkLoadingInterceptor) interceptor;
                        if(loadingInterceptor!=null){
                            loadingInterceptor.setOkHttpTag(tag);
                            return retrofit;
                        }
                    }
                }
                return retrofit;
            }
        }
        return retrofit;
    }
    
    /**
     * Performs the same search as createRetrofit, for callers that already hold a Retrofit and
     * need nothing back.
     */
    public static void setOkHttp(Retrofit retrofit, OkHttpTag tag){
        Call.Factory callback = retrofit.callFactory();
        if(callback instanceof OkHttpClient) {
            final OkHttpClient client = (OkHttpClient)callback;
            List<Interceptor> interceptors = client.interceptors();
            if(interceptors!=null) {
                Iterator<Interceptor> it = interceptors.iterator();
                
                while(it.hasNext()) {
                    Interceptor interceptor = it.next();
                    if (interceptor != null && interceptor instanceof HeTNetworkLoadingInterceptor) {
                        HeTNetworkLoadingInterceptor loadingInterceptor = (HeTNetworkLoadingInterceptor) interceptor;
                        if(loadingInterceptor!=null){
                            loadingInterceptor.setOkHttpTag(tag);
                            return;
                        }
                    }
                }
                return;
            }
        }
    }
    
    /**
     * Only the builder is cleared, and the last Retrofit stays readable through getRetrofit()
     * until the next getRetrofit(tag) replaces it.
     */
    public static void release() {
        builder = null;
    }
    
    public static Retrofit.Builder getBuilder(){
        return builder;
    }
    /**
     * Null until getRetrofit(tag) first runs; getRetrofitByOkHttp does not update it.
     */
    public static Retrofit getRetrofit(){
        return retrofit;
    }
}
