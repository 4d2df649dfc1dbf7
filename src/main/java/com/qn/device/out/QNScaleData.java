/*
 * Turns a BleScaleData record into a flat list of typed, named and rounded indicators. convertData
 * does this for a device and user, and convertDataWithPhysiqueCalculation does it without them;
 * both clear and refill the same list, so an object can be reused. fill decides which indicators
 * exist from the data's BMI, composition flag and heart rate. add rounds each value through its
 * decimal string before storing it, and callers then read one indicator with getItem or a copy of
 * all of them with getAllItem.
 */
package com.qn.device.out;

import com.qingniu.scale.model.BleScaleData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A finished measurement as a list of indicators. Weight is always present; BMI when the user's
 * height was known; the body composition (types 3 to 15 and 21) only when it could be worked out;
 * heart rate and heart index only when the scale measured a heart rate. Values are rounded half up
 * to one decimal (heart index two).
 * <pre>
 *  1 weight (kg)              2 BMI                      3 body fat (%)
 *  4 subcutaneous fat (%)     5 visceral fat (level)     6 body water (%)
 *  7 skeletal muscle (%)      8 bone mass (kg)           9 basal metabolism (kcal)
 * 10 body type (1-9)         11 protein (%)             12 lean body weight (kg)
 * 13 muscle mass (kg)        14 body age (years)        15 score
 * 16 heart rate (bpm)        17 heart index (L/min/m²)  21 fat mass (kg)
 * </pre>
 */
public class QNScaleData {
    private static final int TYPE_WEIGHT = 1;
    private static final int TYPE_BMI = 2;
    private static final int TYPE_BODY_FAT = 3;
    private static final int TYPE_SUBCUTANEOUS_FAT = 4;
    private static final int TYPE_VISCERAL_FAT = 5;
    private static final int TYPE_BODY_WATER = 6;
    private static final int TYPE_SKELETAL_MUSCLE = 7;
    private static final int TYPE_BONE = 8;
    private static final int TYPE_BMR = 9;
    private static final int TYPE_BODY_TYPE = 10;
    private static final int TYPE_PROTEIN = 11;
    private static final int TYPE_LEAN_BODY_WEIGHT = 12;
    private static final int TYPE_MUSCLE_MASS = 13;
    private static final int TYPE_BODY_AGE = 14;
    private static final int TYPE_SCORE = 15;
    private static final int TYPE_HEART_RATE = 16;
    private static final int TYPE_HEART_INDEX = 17;
    private static final int TYPE_FAT_MASS = 21;

    private QNBleDevice device;
    private QNUser user;
    private Date measureTime;
    /**
     * Owned by this object; getAllItem hands out a copy, so callers cannot change it.
     */
    private final List<QNScaleItemData> items = new ArrayList<>();

    /**
     * Fills this object from the measured data of the device, for the user, and returns it.
     */
    public QNScaleData convertData(QNBleDevice device, BleScaleData data, QNUser user) {
        this.device = device;
        this.user = user;
        fill(data);
        return this;
    }

    /**
     * Fills this object from data holding a physique calculation (no device, no user) and returns
     * it.
     */
    public QNScaleData convertDataWithPhysiqueCalculation(BleScaleData data) {
        // Device and user are cleared, so a reused object does not report the owner of an earlier
        // measurement.
        this.device = null;
        this.user = null;
        fill(data);
        return this;
    }

    /**
     * The indicator of the type, or null when this measurement has none.
     */
    public QNScaleItemData getItem(int type) {
        // A linear search that returns the first match; fill adds each type at most once, so that
        // match is the only one.
        for (QNScaleItemData item : items) {
            if (item.getType() == type) {
                return item;
            }
        }
        return null;
    }

    /**
     * A copy of all indicators, in type order.
     */
    public List<QNScaleItemData> getAllItem() {
        return new ArrayList<>(items);
    }

    private void fill(BleScaleData data) {
        // Cleared first, so a reused object never keeps indicators from an earlier measurement.
        items.clear();
        // Null data leaves no indicators and no measure time, and getItem then returns null for
        // every type.
        if (data == null) {
            measureTime = null;
            return;
        }
        measureTime = data.getMeasureTime();
        add(TYPE_WEIGHT, "weight", data.getWeight(), 1);
        // A BMI of 0 or less means no height was known, so the BMI entry is left out instead of
        // being shown as 0.
        if (data.getBmi() > 0) {
            add(TYPE_BMI, "BMI", data.getBmi(), 1);
        }
        if (data.hasComposition()) {
            add(TYPE_BODY_FAT, "body fat rate", data.getBodyFatRate(), 1);
            add(TYPE_SUBCUTANEOUS_FAT, "subcutaneous fat", data.getSubcutaneousFat(), 1);
            // Visceral fat, BMR, body type and body age are rounded to whole numbers (0 decimals),
            // for example a BMR of 1530.5 becomes 1531; the other composition values keep one
            // decimal.
            add(TYPE_VISCERAL_FAT, "visceral fat", data.getVisceralFat(), 0);
            add(TYPE_BODY_WATER, "body water rate", data.getWaterRate(), 1);
            add(TYPE_SKELETAL_MUSCLE, "skeletal muscle rate", data.getSkeletalMuscleRate(), 1);
            add(TYPE_BONE, "bone mass", data.getBoneMass(), 1);
            add(TYPE_BMR, "BMR", data.getBmr(), 0);
            add(TYPE_BODY_TYPE, "body type", data.getBodyType(), 0);
            add(TYPE_PROTEIN, "protein", data.getProteinRate(), 1);
            add(TYPE_LEAN_BODY_WEIGHT, "lean body weight", data.getLeanBodyWeight(), 1);
            add(TYPE_MUSCLE_MASS, "muscle mass", data.getMuscleMass(), 1);
            add(TYPE_BODY_AGE, "body age", data.getBodyAge(), 0);
            add(TYPE_SCORE, "score", data.getScore(), 1);
        }
        // The heart index is added only together with a positive heart rate, so a heart index that
        // arrives without a heart rate is dropped.
        if (data.getHeartRate() > 0) {
            add(TYPE_HEART_RATE, "heart rate", data.getHeartRate(), 0);
            if (data.getHeartIndex() > 0) {
                add(TYPE_HEART_INDEX, "heart index", data.getHeartIndex(), 2);
            }
        }
        // Fat mass is appended after the heart entries, so the list stays in ascending type order
        // with 21 last.
        if (data.hasComposition()) {
            add(TYPE_FAT_MASS, "fat mass", data.getFatMass(), 1);
        }
    }

    private void add(int type, String name, double value, int decimals) {
        // Going through String.valueOf rounds the printed decimal rather than the binary double.
        // For example, 0.15 becomes 0.2, while the exact binary value of 0.15 lies just below it
        // and would round to 0.1.
        double rounded = new BigDecimal(String.valueOf(value)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
        items.add(new QNScaleItemData(type, name, rounded));
    }

    @Override
    public String toString() {
        // Prints only the device's MAC, or null when there is no device, as after a physique
        // calculation.
        return "QNScaleData{" +
                "mac=" + (device == null ? null : device.getMac()) +
                ", user=" + user +
                ", measureTime=" + measureTime +
                ", items=" + items +
                '}';
    }
}
