// Stands in for the scale SDK's internals (com.qingniu.scale.model; no registry serves them): a
// measurement together with the user it was taken for.
package com.qingniu.scale.model;

import java.io.Serializable;

public class ScaleMeasuredBean implements Serializable {
    private BleScaleData data;
    private BleUser user;

    public BleScaleData getData() {
        return data;
    }

    public void setData(BleScaleData data) {
        this.data = data;
    }

    public BleUser getUser() {
        return user;
    }

    public void setUser(BleUser user) {
        this.user = user;
    }

    /**
     * Works out the body composition of the data for the user and returns this bean.
     */
    public ScaleMeasuredBean generate() {
        if (data != null) {
            data.calcBodyData(user);
        }
        return this;
    }
}
