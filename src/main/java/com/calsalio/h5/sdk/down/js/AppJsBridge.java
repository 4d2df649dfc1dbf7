/*
 * Invokes a named method of a named service through a JsBridge taken from HService, falling back
 * to a JsBridgeImpl when none is registered. Every overload funnels into the last one. That one
 * stores the activity, web view and argument callback on the bridge, then invokes the instance and
 * method with the arguments.
 */
package com.calsalio.h5.sdk.down.js;

import android.app.Activity;

import com.calsalio.h5.sdk.utils.H5JsonUtil;
import com.calsalio.library.hfive.js.JsBridgeImpl;
import com.calsalio.library.hfive.js.inter.JsBridge;
import com.calsalio.library.hfive.js.inter.OnArgsCallback;
import com.calsalio.log.Logc;
import com.calsalio.sdk.HService;
import com.tencent.smtt.sdk.WebView;

public class AppJsBridge {
    private JsBridge jsBridge = null;

    public AppJsBridge() {
        jsBridge = HService.getService(JsBridge.class);
        if (jsBridge == null) {
            Logc.e("ERROR!! jsBridge is null! Using default JsBridgeImpl");
            jsBridge = new JsBridgeImpl();
        }
    }

    /**
     * Uses the instance name "webInterface" and a callback that turns a bean into JSON with
     * H5JsonUtil.
     */
    public void invoke(Activity activity, WebView webView, String methodName, Object... agrs) {

        invoke(activity, webView, new OnArgsCallback() {
            @Override
            public Object onArgsDeal(Object bean) {
                return H5JsonUtil.json(bean);
            }
        }, "webInterface", methodName, agrs);
    }

    /**
     * @param instance   服务对应的实体命名
     * @param methodName 服务方法名称
     * @param agrs       服务方法参数
     */
    public void invoke(Activity activity, WebView webView, String instance, String methodName, Object... agrs) {
        invoke(activity, webView, new OnArgsCallback() {
            @Override
            public Object onArgsDeal(Object bean) {
                return H5JsonUtil.json(bean);
            }
        }, instance, methodName, agrs);
    }

    /**
     * @param instance   服务对应的实体命名
     * @param methodName 服务方法名称
     * @param agrs       服务方法参数
     */
    public void invoke(Activity activity, WebView webView, String instance, OnArgsCallback onArgsCallback, String methodName, Object... agrs) {
        // Only reorders the parameters so that the instance comes after the callback.
        invoke(activity, webView, onArgsCallback, instance, methodName, agrs);
    }


    /**
     * @param methodName 服务方法名称
     * @param agrs       服务方法参数
     */
    public void invoke(Activity activity, WebView webView, OnArgsCallback onArgsCallback, String instance, String methodName, Object... agrs) {
        // The bridge keeps the activity, web view and callback as state, so they are set before
        // invoke, and each call replaces what the previous call set.
        jsBridge.setActivityAndWebview(activity, webView);
        jsBridge.setOnArgsCallback(onArgsCallback);
        jsBridge.invoke(instance, methodName, agrs);
    }
}
