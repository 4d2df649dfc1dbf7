// Stands in for the scale SDK's internals (com.qingniu.scale.utils; no registry serves them):
// recognising scales in advertisements. The SDK's advertisement format is not available, and scan
// results reach here only past QNBleApi's licence check, so the stand-in recognises no
// advertisement as a scale: no type, model, features or category are read from one.
package com.qingniu.scale.utils;

import com.qingniu.qnble.scanner.ScanResult;

public final class ScaleBleUtils {
    /** Feature flags of a scale (QNBleDevice). */
    public static final int FEATURE_WIFI = 0x0001;
    public static final int FEATURE_EIGHT_ELECTRODES = 0x0002;
    public static final int FEATURE_VA = 0x0004;
    public static final int FEATURE_BOW = 0x0008;
    public static final int FEATURE_READ_SN = 0x0010;
    public static final int FEATURE_READ_DEVICE_INFO = 0x0020;
    public static final int FEATURE_VISITOR_RESISTANCE = 0x0040;
    public static final int FEATURE_ONE_TO_ONE = 0x0080;
    public static final int FEATURE_BROADCAST_MODE = 0x0100;
    public static final int FEATURE_LEFU = 0x0200;

    private ScaleBleUtils() {
    }

    public static boolean isQNScale(ScanResult scanResult) {
        return false;
    }

    /**
     * The scale type, 0 for none.
     */
    public static int checkScaleType(ScanResult scanResult) {
        return 0;
    }

    public static String decodeInternalModel(ScanResult scanResult) {
        return null;
    }

    public static int decodeFeatures(ScanResult scanResult) {
        return 0;
    }

    public static int decodeScaleCategory(ScanResult scanResult) {
        return 0;
    }
}
