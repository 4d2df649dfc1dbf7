/*
 * Holds what a scan reveals about a kitchen scale, filled in place by buildData. That covers the
 * MAC, the RSSI, the decoded model id and its model name, a name from the system cache or the
 * advertisement, and whether the scale connects or only broadcasts. Only the MAC has a getter; the
 * other fields show up in toString.
 */
package com.qn.device.out;

import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;

import qnsdk.internal.core.model.ScaleModelResolver;

/**
 * A kitchen scale found by a scan: either one that connects over Bluetooth (type 101) or one that
 * only advertises its readings (type 123).
 */
public class QNBleKitchenDevice {
    private String mac;
    private String name;
    private String modeId;
    private String bluetoothName;
    private int rssi;
    private boolean bluetooth;

    /**
     * Fills the device from a scan result.
     *
     * @param isBluetooth true for a kitchen scale that connects, false for a broadcast one
     */
    public void buildData(ScanResult scanResult, boolean isBluetooth) {
        this.mac = scanResult.getMac();
        this.rssi = scanResult.getRssi();
        this.modeId = ScaleBleUtils.decodeInternalModel(scanResult);
        // The model name is resolved right after decoding, because the lookup reads modeId.
        this.name = ScaleModelResolver.resolve(modeId).getModel();
        String cachedName = null;
        if (scanResult.getDevice() != null) {
            // A SecurityException from reading the system name, as when the Bluetooth permission
            // is missing, leaves the name null, so the advertised local name is used instead.
            try {
                cachedName = scanResult.getDevice().getName();
            } catch (SecurityException e) {
                cachedName = null;
            }
        }
        this.bluetoothName = cachedName != null ? cachedName : scanResult.getTruthLocalName();
        this.bluetooth = isBluetooth;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public String toString() {
        return "QNBleKitchenDevice{" +
                "mac='" + mac + '\'' +
                ", name='" + name + '\'' +
                ", modeId='" + modeId + '\'' +
                ", bluetoothName='" + bluetoothName + '\'' +
                ", rssi=" + rssi +
                ", bluetooth=" + bluetooth +
                '}';
    }
}
