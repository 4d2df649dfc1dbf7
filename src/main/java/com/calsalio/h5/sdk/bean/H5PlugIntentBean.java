/*
 * Serializable carrier of what a plugin page needs about one device: the DeviceBean, app sign,
 * user and open ids, the plugin version object returned by the backend, and a flag for whether
 * that version is new. It only stores what the caller sets.
 */
package com.calsalio.h5.sdk.bean;

import com.calsalio.basic.model.DeviceBean;

import java.io.Serializable;

public class H5PlugIntentBean implements Serializable {

    /**
     * A fixed id keeps previously serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    private DeviceBean deviceBean;
    private String appSign;
    private String userId;
    private String openId;

    private JsDeviceVersionBean jsDeviceVersionBean; //后台返回的插件版本对象
    private boolean hasNewVersion = false; //标记是否有新版本

    public JsDeviceVersionBean getJsDeviceVersionBean() {
        return jsDeviceVersionBean;
    }

    public void setJsDeviceVersionBean(JsDeviceVersionBean jsDeviceVersionBean) {
        this.jsDeviceVersionBean = jsDeviceVersionBean;
    }

    public boolean isHasNewVersion() {
        return hasNewVersion;
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
    }

    public DeviceBean getDeviceBean() {
        return deviceBean;
    }

    public void setDeviceBean(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    public String getAppSign() {
        return appSign;
    }

    public void setAppSign(String appSign) {
        this.appSign = appSign;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
