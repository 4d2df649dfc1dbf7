/*
 * Read-only holder with the same four fields as DeviceAuthUserBean. It has only getters, so its
 * values come from deserialization, and unset fields stay null.
 */
package com.calsalio.device.logic.bean;

import java.io.Serializable;

/**
 * 被分享用户: the user found by user/getUserByAccount, before a device is shared (invited) to that
 * account.
 */
public class DeviceShareUserBean implements Serializable {

    private String userId;
    private String userName;
    private String account;
    private String avatar;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAccount() {
        return account;
    }

    public String getAvatar() {
        return avatar;
    }
}
