/*
 * Describes a WiFi network by SSID and password, with an optional attached object such as a
 * ScanResult. The class is Serializable, but the attached object is transient, and toString leaves
 * out the password.
 */
package com.calsalio.module.bean;

import java.io.Serializable;

/**
 * WiFi 热点信息：SSID、密码，以及可选的附带数据(如扫描结果 ScanResult)
 *
 * @param <T> 附带数据类型
 */
public class WiFiBean<T> implements Serializable {
    private String ssid;
    private String password;
    /**
     * Not serialized: a ScanResult is Parcelable only, and the bean travels with ModuleBean and
     * DevProductBean, which are Serializable.
     */
    private transient T data;

    public WiFiBean() {
    }

    public WiFiBean(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }

    public WiFiBean(String ssid, String password, T data) {
        this.ssid = ssid;
        this.password = password;
        this.data = data;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public T getData() {
        return data;
    }

    /**
     * The password is left out so it does not reach the logs.
     */
    @Override
    public String toString() {
        // data is printed through its own toString, or as "null".
        return "WiFiBean{" +
                "ssid='" + ssid + '\'' +
                ", data=" + data +
                '}';
    }
}
