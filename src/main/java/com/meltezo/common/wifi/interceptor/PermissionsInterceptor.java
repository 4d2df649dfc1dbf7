/*
 * Base for Wi-Fi input interceptors that must hold runtime permissions before going on. A subclass
 * names the permissions; onInterceptor saves the activity and the WiFi-input callback, then asks
 * the permission service for them. The outcome goes to a RequestPermissionsCallback set
 * beforehand, which on success receives the saved WiFi-input callback as its argument so it can
 * continue the flow. onInterceptor always returns true, so the caller treats the step as taken
 * over whatever the result.
 */
package com.meltezo.common.wifi.interceptor;

import android.app.Activity;

import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.log.Logc;
import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.interceptor.DevArgsBean;
import com.calsalio.module.api.interceptor.DevGuideArgsBean;
import com.calsalio.module.api.interceptor.IWiFiInputActivityInterceptor;
import com.calsalio.module.api.interceptor.OnWiFiInoutActivityCallback;
import com.calsalio.module.api.interceptor.WiFiInputParamBean;
import com.calsalio.module.api.permission.IPermissionApi;
import com.calsalio.module.api.permission.OnPermissionListener;

import java.util.Arrays;

public abstract class PermissionsInterceptor implements IWiFiInputActivityInterceptor {
    protected static final String TAG = "PermissionsInterceptor";

    /**
     * Fetched once when the instance is built, and requestPermissions relies on it being present.
     */
    protected IPermissionApi permissionApi = ModuleApiService.getInstance(IPermissionApi.class);
    protected Activity activity;
    /**
     * Kept only so it can be passed on to callback.onSuccess.
     */
    OnWiFiInoutActivityCallback wiFiInoutActivityCallback;

    /**
     * 请求权限的回调方法；
     */
    private RequestPermissionsCallback callback;

    /**
     * 设置请求权限的回调
     *
     * @param callback
     */
    public void setRequestPermissionsCallback(RequestPermissionsCallback callback) {
        // Must be set before onInterceptor runs, since both permission outcomes call this callback
        // without a null check.
        this.callback = callback;
    }


    /**
     * 获取相对应的module 的权限
     * */
    public abstract String[] getPermissions();

    @Override
    public boolean onInterceptor(WiFiInputParamBean wiFiInputParamBean, OnWiFiInoutActivityCallback wiFiInoutActivityCallback) {
        activity = wiFiInputParamBean.getActivity();
        this.wiFiInoutActivityCallback = wiFiInoutActivityCallback;
        requestPermissions();
        return true;

    }


    public void requestPermissions() {
        // On denial or failure a log line and a toast follow and the callback's onFailed is
        // called. Nothing here calls wiFiInoutActivityCallback.
        permissionApi.requestPermissions(activity, new OnPermissionListener() {
            @Override
            public void onSucess(boolean result) {
                if (result) { //有权限
                    // The WiFi-input callback is handed over, so whoever set the callback decides
                    // how the flow resumes.
                    callback.onSuccess(wiFiInoutActivityCallback);
                } else {
                    Logc.e(TAG, "READ_PHONE_STATE not permission!");
                    ToastUtil.showToast(activity, Arrays.toString(getPermissions())+" not permission!");
                    callback.onFailed(new Throwable(Arrays.toString(getPermissions()) + " not permission!"));
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                Logc.e(TAG, "onFailed: " + throwable);
                ToastUtil.showToast(activity, Arrays.toString(getPermissions())+" not permission!");
                callback.onFailed(throwable);
            }
        },getPermissions());
    }

    @Override
    public DevGuideArgsBean getArgs() {
        // Returns no guide arguments and has an empty init; subclasses can override both.
        return null;
    }

    @Override
    public void init(DevArgsBean devArgsBean) {

    }

    public interface RequestPermissionsCallback {
        void onSuccess(Object object);

        void onFailed(Throwable throwable);
    }

}
