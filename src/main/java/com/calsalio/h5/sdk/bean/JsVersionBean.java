/*
 * Holds the common and per-device release lists and picks from them. The add methods create their
 * list on first use, ignore null beans, skip a bean whose fileMd5 matches a stored one ignoring
 * case, and return this so calls can be chained. getDevice and getMaxCommon return the highest
 * entry by compareTo, or null when there is nothing to choose.
 */
package com.calsalio.h5.sdk.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JsVersionBean implements Serializable {

    private List<JsCommVersionBean> common;

    private List<JsDeviceVersionBean> devices;

    /**
     * A null fileMd5 on the new bean matches no stored entry, so that bean is added. Each stored
     * entry needs a non-null fileMd5, since equalsIgnoreCase is called on it.
     */
    public JsVersionBean addCommon(JsCommVersionBean bean) {
        if (null == bean) {
            return this;
        }
        if (null == common) {
            common = new ArrayList<>();
        }
        for (JsCommVersionBean item : common) {
            if (null == item) {
                continue;
            }
            if (item.getFileMd5().equalsIgnoreCase(bean.getFileMd5())) {
                return this;
            }
        }
        common.add(bean);
        return this;
    }

    public JsVersionBean addDevice(JsDeviceVersionBean bean) {
        if (null == bean) {
            return this;
        }
        if (null == devices) {
            devices = new ArrayList<>();
        }
        for (JsDeviceVersionBean item : devices) {
            if (null == item) {
                continue;
            }
            if (item.getFileMd5().equalsIgnoreCase(bean.getFileMd5())) {
                return this;
            }
        }
        devices.add(bean);
        return this;
    }

    /**
     * Returns null when the list is unset or empty, or when no productId matches ignoring case.
     * For example, with product "a" at versions 1 and 3 and "b" at 9, getDevice("A") returns the
     * version-3 entry.
     */
    public JsDeviceVersionBean getDevice(String productId) {
        if (null != devices && devices.size() > 0) {
            List<JsDeviceVersionBean> tmp = new ArrayList<>();
            for (JsDeviceVersionBean item : devices) {
                if (null == item) {
                    continue;
                }
                if (item.getProductId().equalsIgnoreCase(productId)) {
                    tmp.add(item);
                }
            }
            // no version for this product
            if (tmp.isEmpty()) {
                return null;
            }
            JsDeviceVersionBean version = Collections.max(tmp);
            return version;
        }
        return null;
    }

    /**
     * Every common entry is a candidate; there is no product filter, and an unset or empty list
     * gives null.
     */
    public JsCommVersionBean getMaxCommon( ) {
        if (null != common && common.size() > 0) {
            JsCommVersionBean version = Collections.max(common);
            return version;
        }
        return null;
    }

    /**
     * Returns the stored list itself, so changes made through it also change what addCommon checks
     * against and what getMaxCommon chooses from.
     */
    public List<JsCommVersionBean> getCommon() {
        return common;
    }

    public void setCommon(List<JsCommVersionBean> common) {
        this.common = common;
    }

    public List<JsDeviceVersionBean> getDevices() {
        return devices;
    }

    public void setDevices(List<JsDeviceVersionBean> devices) {
        this.devices = devices;
    }

    @Override
    public String toString() {
        return "JsVersionBean{" +
                "common=" + common +
                ", devices=" + devices +
                '}';
    }
}
