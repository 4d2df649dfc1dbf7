/*
 * Holds the access token and login count of a login reply. The token can be replaced through its
 * setter, while loginCount has no setter and stays 0 unless it is filled in when the object is
 * built from data.
 */
package com.calsalio.basic.data.api.token.model;

import java.io.Serializable;

/**
 * <p>描述：登录授权信息</p>
 * The data of a login reply. TokenManager keeps it in memory and stores it Base64-serialized in
 * the preferences, so it must stay Serializable.
 */
public class AuthModel<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 访问令牌
     */
    private String accessToken;
    /**
     * 登录次数，0 表示首次登录
     */
    private int loginCount;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getLoginCount() {
        return loginCount;
    }

    @Override
    public String toString() {
        return "AuthModel{" +
                "accessToken='" + accessToken + '\'' +
                ", loginCount=" + loginCount +
                '}';
    }
}
