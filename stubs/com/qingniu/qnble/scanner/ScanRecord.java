// Stands in for the scale SDK's internals (com.qingniu.qnble.scanner; no registry serves them): an
// advertisement record parsed from its raw bytes (Bluetooth Core Spec, vol. 3 part C §11: a run of
// [length][AD type][data] structures).
package com.qingniu.qnble.scanner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ScanRecord {
    private static final int TYPE_LOCAL_NAME_SHORT = 0x08;
    private static final int TYPE_LOCAL_NAME_COMPLETE = 0x09;
    private static final int TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    private final byte[] bytes;
    private final String deviceName;
    private final int manufacturerId;
    private final byte[] manufacturerData;

    private ScanRecord(byte[] bytes, String deviceName, int manufacturerId, byte[] manufacturerData) {
        this.bytes = bytes;
        this.deviceName = deviceName;
        this.manufacturerId = manufacturerId;
        this.manufacturerData = manufacturerData;
    }

    /**
     * Parses the raw record. Parsing stops at a zero length or at a structure running past the end;
     * what was read up to there is kept. Only the first manufacturer-specific structure is kept.
     * Returns null for null input.
     */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        String name = null;
        int manufacturerId = -1;
        byte[] manufacturerData = null;
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0 || index + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xFF;
            int dataStart = index + 2;
            int dataLength = length - 1;
            switch (type) {
                case TYPE_LOCAL_NAME_SHORT:
                case TYPE_LOCAL_NAME_COMPLETE:
                    if (name == null || type == TYPE_LOCAL_NAME_COMPLETE) {
                        name = new String(scanRecord, dataStart, dataLength, StandardCharsets.UTF_8);
                    }
                    break;
                case TYPE_MANUFACTURER_SPECIFIC_DATA:
                    if (manufacturerData == null && dataLength >= 2) {
                        manufacturerId = (scanRecord[dataStart] & 0xFF)
                                | ((scanRecord[dataStart + 1] & 0xFF) << 8);
                        manufacturerData = Arrays.copyOfRange(scanRecord, dataStart + 2,
                                dataStart + dataLength);
                    }
                    break;
                default:
                    break;
            }
            index += length + 1;
        }
        return new ScanRecord(scanRecord.clone(), name, manufacturerId, manufacturerData);
    }

    public byte[] getBytes() {
        return bytes.clone();
    }

    /**
     * The local name from the record, or null when it has none.
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Company id of the first manufacturer-specific structure, or -1.
     */
    public int getManufacturerId() {
        return manufacturerId;
    }

    /**
     * Payload of the first manufacturer-specific structure after its company id, or null.
     */
    public byte[] getManufacturerData() {
        return manufacturerData == null ? null : manufacturerData.clone();
    }
}
