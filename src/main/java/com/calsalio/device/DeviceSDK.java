/*
 * Has no fields and an empty constructor, so creating it has no side effects and every instance
 * behaves the same.
 */
package com.calsalio.device;

/**
 * Service entry of the device control SDK, created by DeviceLifeCycle through
 * HService.registerService when the application starts. Pages drive devices through the control
 * delegates (com.calsalio.device.logic.control) and the control SDKs (com.calsalio.device.sdk),
 * which they create themselves, so the entry holds no state.
 */
public class DeviceSDK {

    public DeviceSDK() {
    }
}
