/*
 * Weight units as plain int constants 0 to 3; kg (0) is QNConfig's default.
 */
package com.qn.device.constant;

/**
 * Weight units of the SDK, as kept in QNConfig and accepted by the unit methods.
 */
public interface QNUnit {
    int WEIGHT_UNIT_KG = 0;
    int WEIGHT_UNIT_LB = 1;
    int WEIGHT_UNIT_JIN = 2;
    int WEIGHT_UNIT_ST = 3;
}
