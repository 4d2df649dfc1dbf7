/*
 * Location result whose coordinates are strings, so they must be parsed before any arithmetic.
 * Only latitude has a setter; deserialization fills the other fields.
 */
package com.calsalio.h5.sdk.bean;

/**
 * 按IP定位的结果（/app/tortanex/env/ipLocation）
 */
public class IpLocationBean {

    private String latitude;
    private String longitude;
    private String countryName;
    private String provinceName;
    private String cityName;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }
}
