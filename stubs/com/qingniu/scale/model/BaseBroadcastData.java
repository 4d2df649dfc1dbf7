// Stands in for the scale SDK's internals (com.qingniu.scale.model; no registry serves them): the
// reading a broadcast scale puts into its advertisement. The SDK's advertisement format is not
// available (see ScaleBleUtils), so the stand-in reads no reading from a record.
package com.qingniu.scale.model;

public class BaseBroadcastData {
    public static final int UNIT_TYPE_KG = 0;
    public static final int UNIT_TYPE_LB = 1;
    public static final int UNIT_TYPE_JIN = 2;
    public static final int UNIT_TYPE_ST = 3;

    private boolean steady;
    private int unitType;
    private double weight;
    private int resistanceValue;
    private int measureCode;

    private BaseBroadcastData() {
    }

    /**
     * Always null: no reading is read from the record.
     */
    public static BaseBroadcastData buildData(byte[] scanRecord, int deviceType) {
        return null;
    }

    public boolean isSteady() {
        return steady;
    }

    public int getUnitType() {
        return unitType;
    }

    /**
     * Weight in kg.
     */
    public double getWeight() {
        return weight;
    }

    public int getResistanceValue() {
        return resistanceValue;
    }

    public int getMeasureCode() {
        return measureCode;
    }
}
