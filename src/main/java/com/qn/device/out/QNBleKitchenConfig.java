package com.qn.device.out;

/**
 * Settings for kitchen scales, installed with QNBleApi.setBleKitchenDeviceConfig.
 */
public class QNBleKitchenConfig {
}
