/*
 * Holds the deviceId and userKey that the cloud bind call returns. There are no setters, so both
 * stay null unless something fills the fields directly.
 */
package com.calsalio.module.bean;

import java.io.Serializable;

/**
 * 云端绑定接口返回的数据
 * deviceId identifies the new binding and is used to query the bind state. userKey is sent to the
 * device with the server address so it can register itself with the cloud.
 */
public class BindSucessBean implements Serializable {
    private String deviceId;
    private String userKey;

    public String getDeviceId() {
        return deviceId;
    }

    public String getUserKey() {
        return userKey;
    }

    @Override
    public String toString() {
        // The text includes userKey as well as deviceId.
        return "BindSucessBean{" +
                "deviceId='" + deviceId + '\'' +
                ", userKey='" + userKey + '\'' +
                '}';
    }
}
