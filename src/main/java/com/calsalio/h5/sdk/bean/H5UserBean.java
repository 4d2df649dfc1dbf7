/*
 * Holds only the user id. With no setter or constructor, only deserialization fills it.
 */
package com.calsalio.h5.sdk.bean;

import java.io.Serializable;

/**
 * 当前登录用户（/user/get），H5插件按用户目录存放
 */
public class H5UserBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;

    public String getUserId() {
        return userId;
    }
}
