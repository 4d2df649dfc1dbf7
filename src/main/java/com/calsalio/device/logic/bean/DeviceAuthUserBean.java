/*
 * Read-only holder of four text fields with no setters and no constructor arguments, so its values
 * can only come from deserializing a response. A field absent from that response stays null.
 */
package com.calsalio.device.logic.bean;

import java.io.Serializable;

/**
 * 设备授权用户: one user the device is shared with (device/auth/getDeviceAuthUser). userId is the
 * key that device/auth/del takes to withdraw the share.
 */
public class DeviceAuthUserBean implements Serializable {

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
