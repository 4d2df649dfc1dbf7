/*
 * Mutable location record that the app's location provider fills through ILocationCallback:
 * coordinates, city, detailed address and place name, each set on its own. Only address can be
 * read back through a getter.
 */
package com.calsalio.h5.sdk.bean;

import java.io.Serializable;

/**
 * 用户位置
 */
public class UserLocationBean implements Serializable {

    /**
     * A fixed serial version keeps serialized copies compatible while the field set is unchanged.
     */
    private static final long serialVersionUID = 1L;

    private double latitude;
    private double longitude;
    private String cityName;
    /**
     * 详细地址
     */
    private String address;
    /**
     * 位置名称
     */
    private String name;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.name = name;
    }
}
