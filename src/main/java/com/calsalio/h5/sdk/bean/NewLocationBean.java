/*
 * Plain mutable carrier of one location fix: coordinates, speed, accuracy and altitude, plus an
 * optional address. Every field has a getter and a setter with no checks. Numbers that are never
 * set stay 0, and address stays null.
 */
package com.calsalio.h5.sdk.bean;

import java.io.Serializable;

/**
 * getLocation 返回给H5的定位结果
 */
public class NewLocationBean implements Serializable {

    /**
     * A fixed serial version keeps serialized instances readable as long as the fields themselves
     * stay the same.
     */
    private static final long serialVersionUID = 1L;

    private double latitude;
    private double longitude;
    private float speed;
    private float accuracy;
    private double altitude;
    /**
     * 地址，只在请求geocode时有
     */
    private LocationAddressBean address;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public LocationAddressBean getAddress() {
        return address;
    }

    /**
     * Null is accepted and leaves the result without a geocoded address.
     */
    public void setAddress(LocationAddressBean address) {
        this.address = address;
    }
}
