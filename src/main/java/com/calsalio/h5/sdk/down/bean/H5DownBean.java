/*
 * Holds what a finished H5 download produces: the device page message bean, the pack parameter
 * bean and a url string, in a serializable holder. OnPlugDownloadListener accepts it only as the
 * data of sub event 200001 under main event 100002, and passes it to onSucess; any other data
 * there is reported as failure 300004.
 */
package com.calsalio.h5.sdk.down.bean;

import com.calsalio.h5.sdk.bean.H5DevicePageMessBean;
import com.calsalio.h5.sdk.bean.H5PackParamBean;

import java.io.Serializable;

/**
 * h5下载完成后的数据
 */

public class H5DownBean implements Serializable {
    private H5DevicePageMessBean devicePageMessBean;
    private H5PackParamBean packParamBean;
    private String url;

    public H5DevicePageMessBean getDevicePageMessBean() {
        return devicePageMessBean;
    }

    public void setDevicePageMessBean(H5DevicePageMessBean devicePageMessBean) {
        this.devicePageMessBean = devicePageMessBean;
    }

    public H5PackParamBean getPackParamBean() {
        return packParamBean;
    }

    public void setPackParamBean(H5PackParamBean packParamBean) {
        this.packParamBean = packParamBean;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "H5DownBean{" +
                "devicePageMessBean=" + devicePageMessBean +
                ", packParamBean=" + packParamBean +
                ", url='" + url + '\'' +
                '}';
    }
}
