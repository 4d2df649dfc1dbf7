/*
 * Plain mutable holder of a device H5 page's directory and library version. It is Serializable, so
 * it can be passed between components.
 */
package com.calsalio.h5.sdk.bean;

import java.io.Serializable;

/**
 * 设备H5插件页面信息：页面所在的本地目录，及插件所用公共包（组件库）的版本
 */
public class H5DevicePageMessBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 页面目录，目录下有 index.html
     */
    private String h5LocalPathUrl;
    /**
     * 公共包版本，未安装公共包时为空
     */
    private String libVersion;

    public String getH5LocalPathUrl() {
        return h5LocalPathUrl;
    }

    public void setH5LocalPathUrl(String h5LocalPathUrl) {
        this.h5LocalPathUrl = h5LocalPathUrl;
    }

    public String getLibVersion() {
        return libVersion;
    }

    public void setLibVersion(String libVersion) {
        this.libVersion = libVersion;
    }
}
