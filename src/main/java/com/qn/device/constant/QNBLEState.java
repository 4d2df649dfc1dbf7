/*
 * Lists the phone's Bluetooth states in order; inserting or reordering constants changes the
 * ordinal values callers receive.
 */
package com.qn.device.constant;

/**
 * State of the phone's Bluetooth. QNBleApi.getCurSystemBleState returns the ordinal, so the order
 * of the constants is part of the API.
 */
public enum QNBLEState {
    Unknown,
    Unsupported,
    Unauthiorized,
    PoweredOff,
    PoweredOn
}
