/*
 * Serializable pairing of one DeviceBean with the JsDeviceVersionBean chosen for it. It is filled
 * either through the two-argument constructor or through the setters after the no-argument one,
 * and nothing checks for null, so either part may be absent.
 */
package com.calsalio.h5.sdk.bean;

import com.calsalio.basic.model.DeviceBean;

import java.io.Serializable;

public class DevPluginBean implements Serializable {

    private DeviceBean deviceBean;

    private JsDeviceVersionBean jsDeviceVersionBean;

    public DevPluginBean() {
    }

    public DevPluginBean(DeviceBean deviceBean, JsDeviceVersionBean jsDeviceVersionBean) {
        this.deviceBean = deviceBean;
        this.jsDeviceVersionBean = jsDeviceVersionBean;
    }

    public DeviceBean getDeviceBean() {
        return deviceBean;
    }

    public void setDeviceBean(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    public JsDeviceVersionBean getJsDeviceVersionBean() {
        return jsDeviceVersionBean;
    }

    public void setJsDeviceVersionBean(JsDeviceVersionBean jsDeviceVersionBean) {
        this.jsDeviceVersionBean = jsDeviceVersionBean;
    }

    @Override
    public String toString() {
        // Both parts are printed through their own toString, and a missing part shows as null.
        return "DevPluginBean{" +
                "deviceBean=" + deviceBean +
                ", jsDeviceVersionBean=" + jsDeviceVersionBean +
                '}';
    }
}
