/*
 * Creates a Retrofit service proxy for the subclass's type argument against the current Clink
 * host. The constructor and every api() call first sync the host with the app's pre, test or
 * release flag, and rebuild the proxy when the host changes. The HTTPS or HTTP base URL is chosen
 * by the host's scheme. Per-request helpers clone the activity-bound OkHttpTag, adjust it and
 * apply it to the stored retrofit, so setContext must run before them or getRetrofit.
 */
package com.meltezo.common.base;

import android.app.Activity;
import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.util.TUtil;
import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;

import retrofit2.Retrofit;

public class ClinkBaseRetrofit<T> {

    private OkHttpTag okHttpTag;
    private Retrofit retrofit;
    protected T api;
    protected Activity activity;

    /**
     * Resolved from the subclass's generic argument; buildHttp and buildHttps create the proxy for
     * this class.
     */
    @SuppressWarnings("unchecked")
    private Class<?> clazz = TUtil.getTT(this);

    public ClinkBaseRetrofit() {
        build();
        api();
    }

    /**
     * Returns the cached proxy, rebuilding it only when setHost has switched the host.
     */
    public T api() {
        if (setHost()) {
            build();
        }
        return api;
    }

    /**
     * A host with neither scheme leaves api unchanged.
     */
    private void build() {
        String host = ClinkHost.getHost();
        if (host.startsWith("https://")) {
            api = buildHttps();
        } else if (host.startsWith("http://")) {
            api = buildHttp();
        }
    }

    /**
     * Returns true whenever the host was changed. With no environment flag set, it always resets
     * to the release host and returns true, so api() then rebuilds on every call.
     */
    private boolean setHost() {
        if (AppDelegate.isPreHost()) {
            if (!ClinkHost.getHost().equalsIgnoreCase(ClinkHost.PRE_HOST)) {
                ClinkHost.setHost(ClinkHost.PRE_HOST);
                return true;
            }
        } else if (AppDelegate.isTestHost()) {
            if (!ClinkHost.getHost().equalsIgnoreCase(ClinkHost.TEST_HOST)) {
                ClinkHost.setHost(ClinkHost.TEST_HOST);
                return true;
            }
        } else if (AppDelegate.isReleaseHost()) {
            if (!ClinkHost.getHost().equalsIgnoreCase(ClinkHost.RELEASE_HOST)) {
                ClinkHost.setHost(ClinkHost.RELEASE_HOST);
                return true;
            }
        } else {
            ClinkHost.setHost(ClinkHost.RELEASE_HOST);
            return true;
        }

        return false;
    }

    public void setContext(Activity activity) {
        this.activity = activity;
        okHttpTag = new OkHttpTag(activity.getClass().getName());
        okHttpTag.setActivity(activity);
    }

    /**
     * Looks up the retrofit registered for okHttpTag and keeps it in the field that setOkTag
     * needs.
     */
    public T getRetrofit(Class clazz) {
        retrofit = RetrofitManager.getRetrofit(okHttpTag);
        if (retrofit == null) {
            throw new NullPointerException("createRetrofit method can't return null !");
        }
        return (T) retrofit.create(clazz);
    }

    /**
     * Each call makes a new OkHttp client and registers the built retrofit under the current
     * okHttpTag. That tag is still null when this runs from the constructor.
     */
    public T buildHttps() {

        Retrofit.Builder builder = RetrofitManager.getRetrofitBuilder(OkHttpManager.newOkHttp(), ClinkHost.getHttps());
        Retrofit retrofit = builder.build();
        RetrofitManager.createRetrofit(retrofit, okHttpTag);
        return (T) retrofit.create(clazz);
    }


    public T buildHttp() {

        Retrofit.Builder builder = RetrofitManager.getRetrofitBuilder(OkHttpManager.newOkHttp(), ClinkHost.getHttp());
        Retrofit retrofit = builder.build();
        RetrofitManager.createRetrofit(retrofit, okHttpTag);
        return (T) retrofit.create(clazz);
    }


    /**
     * 对当前请求设置没有进度条
     */
    public void noProgressBar(String serviceName) {
        noProgressBar(serviceName, null);
    }

    /**
     * 对当前请求设置没有进度条,并且带有标题信息
     */
    public void noProgressBar(String serviceName, String showMsg) {
        OkHttpTag _okHttpTag = okHttpTag.clone();
        _okHttpTag.setPath(serviceName);
        if (!TextUtils.isEmpty(showMsg)) {
            _okHttpTag.setShowMsg(showMsg);
        }
        _okHttpTag.setNeedProgressBar(false);
        setOkTag(_okHttpTag);
    }

    /**
     * 对当前请求设置有进度条
     */
    public void needProgressBar(String serviceName) {
        OkHttpTag _okHttpTag = okHttpTag.clone();
        _okHttpTag.setPath(serviceName);
        _okHttpTag.setNeedProgressBar(true);
        setOkTag(_okHttpTag);
    }

    /**
     * 对当前请求设置Tag
     *
     * @param tag          设置Tag值
     * @param lowerUrlPath 请求路径
     */
    public void setTag(Object tag, String lowerUrlPath) {
        OkHttpTag _okHttpTag = okHttpTag.clone();
        _okHttpTag.setPath(lowerUrlPath);
        _okHttpTag.setTag(tag);
        _okHttpTag.setNeedProgressBar(true);
        setOkTag(_okHttpTag);
    }

    /**
     * 对当前请求设置Activity,并显示进度条
     */
    public void setActivity(Activity activity, String lowerUrlPath) {
        OkHttpTag _okHttpTag = okHttpTag.clone();
        _okHttpTag.setPath(lowerUrlPath);
        _okHttpTag.setActivity(activity);
        _okHttpTag.setNeedProgressBar(true);
        setOkTag(_okHttpTag);
    }

    /**
     * 设置进度条提示信息
     */
    public void setProgressMessage(Activity activity, String message, String lowerUrlPath) {
        // With an activity, setActivity applies one tag first, and then a second tag carrying the
        // message is applied.
        if (activity != null) {
            setActivity(activity, lowerUrlPath);
        }
        OkHttpTag _okHttpTag = okHttpTag.clone();
        if (activity != null) {
            _okHttpTag.setActivity(activity);
        }
        _okHttpTag.setPath(lowerUrlPath);
        _okHttpTag.setShowMsg(message);
        setOkTag(_okHttpTag);
    }

    /**
     * 将OkHttpTag应用到当前Retrofit
     */
    private void setOkTag(OkHttpTag _okHttpTag) {
        // Has no effect until getRetrofit has stored a retrofit, because buildHttp and buildHttps
        // keep theirs in a local variable.
        if (retrofit != null) {
            RetrofitManager.setOkHttp(retrofit, _okHttpTag);
        }
    }

}
