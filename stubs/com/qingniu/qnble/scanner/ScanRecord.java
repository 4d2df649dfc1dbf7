// Stands in for the scale SDK's internals (com.qingniu.qnble.scanner; no registry serves them): an
// advertisement record from its raw bytes (Bluetooth Core Spec, vol. 3 part C §11: a run of
// [length][AD type][data] structures), of which the local name is read.
package com.qingniu.qnble.scanner;

import java.nio.charset.StandardCharsets;

public class ScanRecord {
    private static final int TYPE_LOCAL_NAME_SHORT = 0x08;
    private static final int TYPE_LOCAL_NAME_COMPLETE = 0x09;

    private final byte[] bytes;
    private final String deviceName;

    private ScanRecord(byte[] bytes, String deviceName) {
        this.bytes = bytes;
        this.deviceName = deviceName;
    }

    /**
     * Parsing stops at a zero length or at a structure running past the end. Returns null for null
     * input.
     */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        String name = null;
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0 || index + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xFF;
            if (type == TYPE_LOCAL_NAME_COMPLETE || (type == TYPE_LOCAL_NAME_SHORT && name == null)) {
                name = new String(scanRecord, index + 2, length - 1, StandardCharsets.UTF_8);
            }
            index += length + 1;
        }
        return new ScanRecord(scanRecord.clone(), name);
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
}
