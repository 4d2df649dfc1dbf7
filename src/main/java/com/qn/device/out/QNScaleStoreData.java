/*
 * Keeps a measurement as plain fields filled through setters, then turns it into full QNScaleData
 * once a user is attached. generateScaleData converts the user to a BleUser, copies weight, time,
 * impedances and heart rate into a BleScaleData, pairs the two in a ScaleMeasuredBean, and passes
 * the data of the bean's generate() result to QNScaleData.convertData along with the device and
 * user. setUser must come before generateScaleData; the device is optional.
 */
package com.qn.device.out;

import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.BleUser;
import com.qingniu.scale.model.ScaleMeasuredBean;

import java.util.Date;

/**
 * A measurement the scale stored while no phone was connected, or one rebuilt from signed data.
 * It carries no user; the app sets one before generating the full data.
 */
public class QNScaleStoreData {
    private QNUser user;
    private QNBleDevice device;
    private double weight;
    private Date measureTime;
    private int resistance50;
    private int resistance500;
    private int heartRate;
    private int scaleCategory;

    public void setUser(QNUser user) {
        this.user = user;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setMeasureTime(Date measureTime) {
        this.measureTime = measureTime;
    }

    public void setResistance50(int resistance50) {
        this.resistance50 = resistance50;
    }

    public void setResistance500(int resistance500) {
        this.resistance500 = resistance500;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setScaleCategory(int scaleCategory) {
        this.scaleCategory = scaleCategory;
    }

    /**
     * Works out the full data for the user that was set. Returns null without a user, or when the
     * user's gender cannot be used. A missing measure time counts as now.
     */
    public QNScaleData generateScaleData() {
        if (user == null) {
            return null;
        }
        // toBleUser reads only its argument, so passing the user itself converts this user; a
        // gender such as "Male" gives null.
        BleUser bleUser = user.toBleUser(user);
        if (bleUser == null) {
            return null;
        }
        BleScaleData data = new BleScaleData();
        // Without a device the MAC stays null and the algorithm below keeps BleScaleData's
        // default.
        data.setMac(device == null ? null : device.getMac());
        data.setWeight(weight);
        data.setMeasureTime(measureTime == null ? new Date() : measureTime);
        data.setResistance50(resistance50);
        data.setResistance500(resistance500);
        // The stored impedances fill both the plain and the true fields, so a calculation reading
        // either one sees the same values.
        data.setTrueResistance50(resistance50);
        data.setTrueResistance500(resistance500);
        data.setHeartRate(heartRate);
        data.setHasMeasured(true);
        if (device != null) {
            data.setMethod(device.getDefaultAlgorithm());
        }
        ScaleMeasuredBean bean = new ScaleMeasuredBean();
        bean.setData(data);
        bean.setUser(bleUser);
        // convertData gets the data of the bean that generate() returns, plus the possibly null
        // device and the original QNUser.
        return new QNScaleData().convertData(device, bean.generate().getData(), user);
    }

    @Override
    public String toString() {
        return "QNScaleStoreData{" +
                "mac=" + (device == null ? null : device.getMac()) +
                ", weight=" + weight +
                ", measureTime=" + measureTime +
                ", resistance50=" + resistance50 +
                ", resistance500=" + resistance500 +
                ", heartRate=" + heartRate +
                ", scaleCategory=" + scaleCategory +
                '}';
    }
}
