/*
 * Holds one user location, set only through the constructor and never exposed by a getter.
 */
package com.calsalio.h5.sdk.bean;

/**
 * userLocation 返回给H5的结果：{"data":{位置}}
 */
public class LocationBean {

    private UserLocationBean data;

    public LocationBean(UserLocationBean data) {
        this.data = data;
    }
}
