/*
 * Adding a constant anywhere but the end would shift the ordinals that are sent to the cloud.
 */
package com.calsalio.bind.ble.util;

/**
 * Which firmware a device/setBleVersion call reports; the ordinal is sent as "versionType".
 * NONE keeps 0 free, the value the cloud reads as "no type given".
 */
public enum BleVersionType {
    NONE,//未指定
    BLE,//蓝牙模组版本
    MCU//MCU版本
}
