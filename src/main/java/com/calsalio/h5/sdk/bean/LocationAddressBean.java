/*
 * Mutable holder for one address, split from country down to street number, plus poiName and
 * cityCode. Every field is a plain string with a getter and a setter and no checks, so any of them
 * may be null when the source did not supply it. It is Serializable with a fixed serialVersionUID,
 * so it can pass between components. Keep that id when only adding fields.
 */
package com.calsalio.h5.sdk.bean;

import java.io.Serializable;

/**
 * 定位得到的地址（逆地理编码）
 */
public class LocationAddressBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String country;
    private String province;
    private String city;
    private String district;
    private String street;
    private String streetNum;
    private String poiName;
    private String cityCode;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public void setStreetNum(String streetNum) {
        this.streetNum = streetNum;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
