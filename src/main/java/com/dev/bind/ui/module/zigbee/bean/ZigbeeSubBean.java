/*
 * Serializable holder for a device, its already known Zigbee sub-devices and product info;
 * HeTZigbeeSubRegister takes it as the module args, reads the device id from getDevice and
 * compares new results against getZigbeeSubDevs.
 */
package com.dev.bind.ui.module.zigbee.bean;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.bean.device.DevProductBean;

import java.io.Serializable;
import java.util.List;

public class ZigbeeSubBean implements Serializable {

    private DeviceBean device;
    /**
     * Must be non-null once handed to HeTZigbeeSubRegister, which calls isEmpty on it without
     * checking.
     */
    private List<DeviceBean> zigbeeSubDevs;
    private DevProductBean devProductBean;

    public ZigbeeSubBean() {
    }

    public ZigbeeSubBean(DeviceBean device, List<DeviceBean> zigbeeSubDevs, DevProductBean devProductBean) {
        this.device = device;
        this.zigbeeSubDevs = zigbeeSubDevs;
        this.devProductBean = devProductBean;
    }

    public DeviceBean getDevice() {
        return device;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    public List<DeviceBean> getZigbeeSubDevs() {
        return zigbeeSubDevs;
    }

    public void setZigbeeSubDevs(List<DeviceBean> zigbeeSubDevs) {
        this.zigbeeSubDevs = zigbeeSubDevs;
    }

    public DevProductBean getDevProductBean() {
        return devProductBean;
    }

    public void setDevProductBean(DevProductBean devProductBean) {
        this.devProductBean = devProductBean;
    }
}
