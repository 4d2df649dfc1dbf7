/*
 * Holds one app identity: its name, appId and appSecret. It is built either from the constructor's
 * values or through the empty constructor and setters. toString prints the name and appId but
 * leaves out appSecret.
 */
package com.meltezo.common.ui;

import java.io.Serializable;

/**
 * 一组应用身份：名称、appId 和 appSecret。设置页列出可切换的应用，选中的那组以 JSON 存在
 * SharedPreferences 的 "appid" 下。
 */
public class AppIdBean implements Serializable {
    private String appname;
    private String appId;
    private String appSecret;

    /**
     * Leaves all three fields null until the setters fill them.
     */
    public AppIdBean() {
    }

    public AppIdBean(String appname, String appId, String appSecret) {
        this.appname = appname;
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    @Override
    public String toString() {
        return "AppIdBean{" +
                "appname='" + appname + '\'' +
                ", appId='" + appId + '\'' +
                '}';
    }
}
