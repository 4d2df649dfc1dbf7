/*
 * Serializable bundle of settings for opening an H5 page: the bridge object, device, start URL and
 * parameter, LAN gateway, user id, an Activity class for the title's right-hand click, and the
 * small-loop switch. Each field is set on its own through its setter, with no required order and
 * no null checks.
 */
package com.calsalio.h5.sdk.bean;

import com.calsalio.basic.model.DeviceBean;

import java.io.Serializable;

public class H5PackParamBean implements Serializable {

    /**
     * Typed as Object, so any bridge implementation can be stored and callers cast it back to the
     * type they expect.
     */
    private Object jsBrdigeInterface;   //js桥接口

    private DeviceBean deviceBean;      //设备信息

    /**
     * Defaults to true, so a caller that never calls setSupportSmallLoop gets the small loop
     * enabled.
     */
    private boolean isSupportSmallLoop = true; //是否支持内部小循环

    private String h5OpenUrl;           //启动url

    private String startupParam;        //启动参数

    private Class<?> titleRightClickAct; //标题右边点击事件的activity

    private String gatewayIp;           //局域网地址

    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Prints only the device, URL, click Activity and gateway; the bridge object, start
        // parameter, user id and small-loop flag are left out of the text.
        return "H5PackParamBean{" +
                "deviceBean=" + deviceBean +
                ", h5OpenUrl='" + h5OpenUrl + '\'' +
                ", titleRightClickAct=" + titleRightClickAct +
                ", gatewayIp='" + gatewayIp + '\'' +
                '}';
    }

    public Class<?> getTitleRightClickAct() {
        return titleRightClickAct;
    }

    public void setTitleRightClickAct(Class<?> titleRightClickAct) {
        this.titleRightClickAct = titleRightClickAct;
    }

    public DeviceBean getDeviceBean() {
        return deviceBean;
    }

    public void setDeviceBean(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    public String getH5OpenUrl() {
        return h5OpenUrl;
    }

    public void setH5OpenUrl(String h5OpenUrl) {
        this.h5OpenUrl = h5OpenUrl;
    }

    public String getGatewayIp() {
        return gatewayIp;
    }

    public void setGatewayIp(String gatewayIp) {
        this.gatewayIp = gatewayIp;
    }

    /**
     * Together with setSupportSmallLoop this pair exposes the flag under the bean property name
     * supportSmallLoop.
     */
    public boolean isSupportSmallLoop() {
        return isSupportSmallLoop;
    }

    public Object getJsBrdigeInterface() {
        return jsBrdigeInterface;
    }

    public void setJsBrdigeInterface(Object jsBrdigeInterface) {
        this.jsBrdigeInterface = jsBrdigeInterface;
    }

    public void setSupportSmallLoop(boolean supportSmallLoop) {
        isSupportSmallLoop = supportSmallLoop;
    }

    public String getStartupParam() {
        return startupParam;
    }

    public void setStartupParam(String startupParam) {
        this.startupParam = startupParam;
    }
}
