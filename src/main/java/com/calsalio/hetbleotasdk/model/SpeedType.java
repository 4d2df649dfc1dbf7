/*
 * Write-mode option carried by OtaConfig, NORMAL by default.
 */
package com.calsalio.hetbleotasdk.model;

/**
 * How MCU data frames are written: NORMAL waits for each write response, FAST writes without
 * response.
 */
public enum SpeedType {
    NORMAL,
    FAST
}
