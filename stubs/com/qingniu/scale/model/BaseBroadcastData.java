// Stands in for the scale SDK's internals (com.qingniu.scale.model; no registry serves them): the
// reading a broadcast scale puts into its advertisement.
package com.qingniu.scale.model;

import com.qingniu.scale.utils.ScaleBleUtils;

/**
 * After the header described in ScaleBleUtils, a broadcast scale's payload carries, big-endian:
 * <pre>
 * [8]      status: bit 0 steady; bits 1-2 unit type (0 kg, 1 lb, 2 jin, 3 st)
 * [9..10]  weight in 0.01 kg
 * [11..12] impedance in ohms (0 when none was measured)
 * [13]     measure code, changed by the scale for every new measurement
 * </pre>
 */
public class BaseBroadcastData {
    public static final int UNIT_TYPE_KG = 0;
    public static final int UNIT_TYPE_LB = 1;
    public static final int UNIT_TYPE_JIN = 2;
    public static final int UNIT_TYPE_ST = 3;

    private static final int LENGTH = 14;

    private boolean steady;
    private int unitType;
    private double weight;
    private int resistanceValue;
    private int measureCode;

    private BaseBroadcastData() {
    }

    /**
     * Reads the reading from a raw advertisement record. Returns null when the record is not from
     * a broadcast scale (type 120, 121, 123 or 124), does not match deviceType, or is too short.
     */
    public static BaseBroadcastData buildData(byte[] scanRecord, int deviceType) {
        if (deviceType != 120 && deviceType != 121 && deviceType != 123 && deviceType != 124) {
            return null;
        }
        byte[] payload = ScaleBleUtils.payload(scanRecord);
        if (payload == null || payload.length < LENGTH || (payload[0] & 0xFF) != deviceType) {
            return null;
        }
        BaseBroadcastData data = new BaseBroadcastData();
        int status = payload[8] & 0xFF;
        data.steady = (status & 0x01) != 0;
        data.unitType = (status >> 1) & 0x03;
        data.weight = (((payload[9] & 0xFF) << 8) | (payload[10] & 0xFF)) / 100.0;
        data.resistanceValue = ((payload[11] & 0xFF) << 8) | (payload[12] & 0xFF);
        data.measureCode = payload[13] & 0xFF;
        return data;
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
