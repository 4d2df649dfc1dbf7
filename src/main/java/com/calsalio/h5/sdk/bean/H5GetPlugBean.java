/*
 * Mutable holder for one status report of the H5 plugin service, Serializable so it can travel in
 * an Intent. The setters store values as given without checks, so a receiver should clamp progess
 * and treat h5PlugPath or jsDeviceVersionBean as possibly null.
 */
package com.calsalio.h5.sdk.bean;

import java.io.Serializable;

/**
 * H5插件服务广播的状态：1000开始，1002进度，1003页面路径，1004有新版本，1005失败，1006结束
 */
public class H5GetPlugBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Holds one of the codes listed for the class, though nothing here limits it to them.
     */
    private int status;
    /**
     * 下载进度，0-100
     */
    private int progess;
    /**
     * Reads 0 when never set.
     */
    private int errId;
    private String errMsg;
    /**
     * 插件页面的本地路径
     */
    private String h5PlugPath;
    /**
     * 新版本信息
     */
    private JsDeviceVersionBean jsDeviceVersionBean;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgess() {
        return progess;
    }

    public void setProgess(int progess) {
        this.progess = progess;
    }

    public int getErrId() {
        return errId;
    }

    public void setErrId(int errId) {
        this.errId = errId;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getH5PlugPath() {
        return h5PlugPath;
    }

    public void setH5PlugPath(String h5PlugPath) {
        this.h5PlugPath = h5PlugPath;
    }

    public JsDeviceVersionBean getJsDeviceVersionBean() {
        return jsDeviceVersionBean;
    }

    public void setJsDeviceVersionBean(JsDeviceVersionBean jsDeviceVersionBean) {
        this.jsDeviceVersionBean = jsDeviceVersionBean;
    }
}
