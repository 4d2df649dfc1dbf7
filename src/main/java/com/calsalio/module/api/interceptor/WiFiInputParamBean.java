/*
 * Carries the arguments for an interceptor's onInterceptor: module id, current Activity, and the
 * router SSID and password the user entered. Only the activity can be replaced after construction;
 * the no-argument constructor leaves the id at 0 and the rest null.
 */
package com.calsalio.module.api.interceptor;

import android.app.Activity;

/**
 * 传给拦截器 onInterceptor 的参数：模块ID、当前页面和用户输入的路由器 WiFi
 */
public class WiFiInputParamBean {
    private int moduleId;
    private Activity activity;
    private String ssid;
    private String password;

    public WiFiInputParamBean() {
    }

    public WiFiInputParamBean(int moduleId, Activity activity, String ssid, String password) {
        this.moduleId = moduleId;
        this.activity = activity;
        this.ssid = ssid;
        this.password = password;
    }

    public int getModuleId() {
        return moduleId;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }
}
