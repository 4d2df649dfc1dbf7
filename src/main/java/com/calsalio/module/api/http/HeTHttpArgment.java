/*
 * Collects the pieces of one HTTP request: parameters plus host, path, method and flags for HTTPS,
 * signing, access token and timestamp. Each setter returns this, so a request is built in one
 * chained expression and then read back through the getters. The flags default to false, and host,
 * path and method stay null until set.
 */
package com.calsalio.module.api.http;

import java.util.TreeMap;

public class HeTHttpArgment {
    /**
     * TreeMap keeps parameters ordered by key; a null key throws NullPointerException under
     * natural ordering.
     */
    private TreeMap<String, String> params = new TreeMap<>();
    private String method;
    private String path;
    private String host;
    private boolean sign;//是否增加sign参数
    private boolean ishttps;//https还是http.true为https协议
    private boolean accessToken;//是否拼接acess_token
    private boolean timeStamp;//是否拼接时间戳参数

    /**
     * A repeated key replaces the earlier value rather than adding a second entry.
     */
    public HeTHttpArgment add(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Returns the live map, so changes made by the caller show up in this argument.
     */
    public TreeMap<String, String> getParams() {

        return params;
    }


    public String getHost() {
        return host;
    }

    public HeTHttpArgment host(String host) {
        this.host = host;
        return this;
    }

    public boolean isSign() {
        return sign;
    }

    public HeTHttpArgment sign(boolean sign) {
        this.sign = sign;
        return this;
    }

    public boolean isIshttps() {
        return ishttps;
    }

    public HeTHttpArgment https(boolean https) {
        ishttps = https;
        return this;
    }

    public boolean isAccessToken() {
        return accessToken;
    }

    public HeTHttpArgment accessToken(boolean accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public boolean isTimeStamp() {
        return timeStamp;
    }

    public HeTHttpArgment timeStamp(boolean timeStamp) {
        this.timeStamp = timeStamp;
        return this;
    }

    public String getPath() {
        return path;
    }

    public HeTHttpArgment path(String path) {
        this.path = path;
        return this;
    }

    public String getMethod() {
        return method;
    }

    public HeTHttpArgment method(String method) {
        this.method = method;
        return this;
    }
}
