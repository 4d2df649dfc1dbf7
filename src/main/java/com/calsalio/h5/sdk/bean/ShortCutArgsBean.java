/*
 * Immutable event payload that pairs the Context which opened a shortcut with the shortcut's user
 * id. Both values are fixed at construction and only read afterwards.
 */
package com.calsalio.h5.sdk.bean;

import android.content.Context;

/**
 * 从桌面快捷方式打开设备页时发出的事件，带快捷方式所属的用户
 */
public class ShortCutArgsBean {

    private Context context;
    private String userId;

    public ShortCutArgsBean(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }

    public Context getContext() {
        return context;
    }

    public String getUserId() {
        return userId;
    }
}
