// Stands in for the scale SDK's internals (com.qingniu.scale.utils; no registry serves them):
// recognising scales in advertisements. The advertisement layout below is the stand-in's own (the
// SDK's is not available); a test scale, or Robolectric's scan shadows fed with such records, sends it.
package com.qingniu.scale.utils;

import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;

import java.nio.charset.StandardCharsets;

/**
 * A scale advertises a local name starting with "QN" (any case) and a manufacturer-specific
 * structure (any company id) whose payload is, big-endian:
 * <pre>
 * [0]     scale type: 100 BLE, 101 BLE kitchen, 120 broadcast, 121 broadcast with unit change,
 *         123 broadcast kitchen, 124 one-to-one broadcast, 140 WSP / VA, 160 height
 * [1..4]  internal model id, 4 ASCII characters
 * [5..6]  feature flags (the FEATURE_ constants)
 * [7]     scale category (0 for none)
 * [8..]   broadcast scales only: the reading, see BaseBroadcastData
 * </pre>
 */
public final class ScaleBleUtils {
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

    private static final int HEADER_LENGTH = 8;
    private static final int[] KNOWN_TYPES = {100, 101, 120, 121, 123, 124, 140, 160};

    private ScaleBleUtils() {
    }

    /**
     * True when the advertisement carries a "QN" name and a payload of a known scale type.
     */
    public static boolean isQNScale(ScanResult scanResult) {
        if (scanResult == null) {
            return false;
        }
        String name = scanResult.getTruthLocalName();
        if (name == null && scanResult.getDevice() != null) {
            try {
                name = scanResult.getDevice().getName();
            } catch (SecurityException e) {
                name = null;
            }
        }
        if (name == null || !name.toUpperCase().startsWith("QN")) {
            return false;
        }
        return checkScaleType(scanResult) != 0;
    }

    /**
     * The scale type of the payload, or 0 when the advertisement carries none.
     */
    public static int checkScaleType(ScanResult scanResult) {
        byte[] payload = payload(scanResult);
        if (payload == null) {
            return 0;
        }
        int type = payload[0] & 0xFF;
        for (int known : KNOWN_TYPES) {
            if (known == type) {
                return type;
            }
        }
        return 0;
    }

    /**
     * The 4-character internal model id, or null without a payload.
     */
    public static String decodeInternalModel(ScanResult scanResult) {
        byte[] payload = payload(scanResult);
        if (payload == null) {
            return null;
        }
        return new String(payload, 1, 4, StandardCharsets.US_ASCII);
    }

    /**
     * The feature flags, 0 without a payload.
     */
    public static int decodeFeatures(ScanResult scanResult) {
        byte[] payload = payload(scanResult);
        if (payload == null) {
            return 0;
        }
        return ((payload[5] & 0xFF) << 8) | (payload[6] & 0xFF);
    }

    /**
     * The advertised scale category, 0 without a payload.
     */
    public static int decodeScaleCategory(ScanResult scanResult) {
        byte[] payload = payload(scanResult);
        return payload == null ? 0 : payload[7] & 0xFF;
    }

    /**
     * The manufacturer payload of a raw record when it is at least as long as the header.
     */
    public static byte[] payload(byte[] scanRecord) {
        ScanRecord record = ScanRecord.parseFromBytes(scanRecord);
        return payload(record);
    }

    private static byte[] payload(ScanResult scanResult) {
        return scanResult == null ? null : payload(scanResult.getScanRecord());
    }

    private static byte[] payload(ScanRecord record) {
        if (record == null) {
            return null;
        }
        byte[] data = record.getManufacturerData();
        if (data == null || data.length < HEADER_LENGTH) {
            return null;
        }
        return data;
    }
}
