/*
 * Wraps a Retrofit instance obtained from RetrofitManager and exposes a service proxy of type T
 * created from the class held in clazz. The constructor builds that proxy at once, before
 * setContext has supplied an OkHttpTag, so the first lookup receives a null tag. After setContext,
 * the tag methods clone the base tag and adjust its path, message, progress flag or owner. They
 * then hand the copy to RetrofitManager.setOkHttp for the retained Retrofit.
 */
package com.calsalio.basic.base;

import android.app.Activity;
import android.text.TextUtils;

import com.calsalio.basic.base.util.TUtil;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.log.Logc;

import retrofit2.Retrofit;

public class BaseRetrofit<T> {
    /**
     * Field initializers run before the constructor body, so clazz is already set when the
     * constructor calls api(). It is passed to Retrofit.create, which accepts only interfaces.
     */
    private Class<?> clazz = TUtil.getTT(this);
    protected T api;

    protected Activity activity;

    private Retrofit mRetrofit;
    private OkHttpTag okHttpTag;

    public BaseRetrofit() {
        api();
    }

    public T api() {
        api = getRetrofit(clazz);
        return api;
    }

    public void setContext(Activity context) {
        activity = context;
        // The tag is named after the concrete activity class. Every later tag method clones it, so
        // they throw NullPointerException if this has not been called.
        okHttpTag = new OkHttpTag(context.getClass().getName());
        okHttpTag.setActivity(context);

    }

    @SuppressWarnings("unchecked")
    public T getRetrofit(Class clazz) {
        // mRetrofit is kept because setOkTag applies per-request tags to this instance. A null
        // result is rejected here so later code can rely on it.
        mRetrofit = RetrofitManager.getRetrofit(okHttpTag);
        if (mRetrofit == null) {
            throw new NullPointerException("createRetrofit method can't return null !");
        }
        return (T) mRetrofit.create(clazz);
    }


    public T buildHttps() {
        // Builds a fresh client and Retrofit against the HTTPS host and registers it with
        // RetrofitManager under the current tag. buildHttp does the same with the HTTP host.
        Retrofit.Builder retrofitBuilder = RetrofitManager.getRetrofitBuilder(OkHttpManager.newOkHttp(),
                AppGlobalHost.getHttps());
        Retrofit retrofit = retrofitBuilder.build();
        RetrofitManager.createRetrofit(retrofit, okHttpTag);
        return (T) retrofit.create(clazz);
    }

    public T buildHttp() {
        Retrofit.Builder retrofitBuilder = RetrofitManager.getRetrofitBuilder(OkHttpManager.newOkHttp(), AppGlobalHost.getHttp());
        Retrofit retrofit = retrofitBuilder.build();
        RetrofitManager.createRetrofit(retrofit, okHttpTag);
        return (T) retrofit.create(clazz);
    }

    public void noProgressBar(String path) {
        noProgressBar(path, null);
    }

    public void noProgressBar(String path, String message) {
        OkHttpTag httpTag = okHttpTag.clone();
        httpTag.setPath(path);
        // A null or empty message leaves the cloned tag's message unchanged.
        if (!TextUtils.isEmpty(message)) {
            httpTag.setShowMsg(message);
        }
        httpTag.setNeedProgressBar(false);
        setOkTag(httpTag);
    }

    public void needProgressBar(String path) {
        OkHttpTag httpTag = okHttpTag.clone();
        httpTag.setPath(path);
        httpTag.setNeedProgressBar(true);
        setOkTag(httpTag);
    }

    /**
     * 必使用该方法进行参数传递
     */
    public void setTag(Object activity, String path) {
        OkHttpTag httpTag = okHttpTag.clone();
        httpTag.setPath(path);
        httpTag.setTag(activity);
        httpTag.setNeedProgressBar(true);
        setOkTag(httpTag);
    }

    public void setActivity(Activity activity, String path) {
        OkHttpTag httpTag = okHttpTag.clone();
        httpTag.setPath(path);
        httpTag.setActivity(activity);
        httpTag.setNeedProgressBar(true);
        setOkTag(httpTag);
    }

    public void setProgressMessage(Activity activity, String msg, String path) {
        if (activity != null && okHttpTag != null) {
            // Both this call and the one below go through setOkTag, so the tag built below,
            // carrying the message, is applied last.
            setActivity(activity, path);
        }

        if (okHttpTag != null) {
            OkHttpTag httpTag = okHttpTag.clone();
            httpTag.setPath(path);
            if (activity != null) {
                httpTag.setActivity(activity);
            }
            httpTag.setShowMsg(msg);
            setOkTag(httpTag);
        } else {
            Logc.w("WARNING: OkHttpTag is null with activity=" + activity + ", msg=" + msg + ", path=" + path);
        }
    }

    private void setOkTag(OkHttpTag tag) {
        if (mRetrofit != null) {
            RetrofitManager.setOkHttp(mRetrofit, tag);
        }
    }
}
