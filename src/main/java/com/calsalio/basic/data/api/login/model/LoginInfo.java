/*
 * Holds a cached account name and password. Both are set only by the constructor, there are no
 * setters, and neither value is checked for null.
 */
package com.calsalio.basic.data.api.login.model;

import java.io.Serializable;

/**
 * <p>描述：缓存的登录账号与密码</p>
 * Stored by LoginCache through ACache, so it is serialized and must stay Serializable.
 */
public class LoginInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String username;
    private String password;

    public LoginInfo(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
