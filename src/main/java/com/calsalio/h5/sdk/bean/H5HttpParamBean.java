/*
 * Read-only request options parsed from H5, with no setters. Each flag is an int, so test it with
 * != 0 rather than == 1. A flag that is never set stays 0, which means off.
 */
package com.calsalio.h5.sdk.bean;

/**
 * H5 proxyHttpWithHet 的请求参数：开关字段为0表示关闭，其他值表示打开
 */
public class H5HttpParamBean {

    private int isHttps;
    private int needTimeStamp;
    private int needAccessToken;
    private int needAppId;
    private int needSign;
    /**
     * POST 或 GET，默认 GET
     */
    private String method;
    /**
     * 请求参数，json字符串或对象
     */
    private Object data;

    public int getIsHttps() {
        return isHttps;
    }

    public int getNeedTimeStamp() {
        return needTimeStamp;
    }

    public int getNeedAccessToken() {
        return needAccessToken;
    }

    public int getNeedAppId() {
        return needAppId;
    }

    public int getNeedSign() {
        return needSign;
    }

    public String getMethod() {
        return method;
    }

    public Object getData() {
        return data;
    }
}
