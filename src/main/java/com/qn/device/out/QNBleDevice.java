/*
 * Describes one scale for the app. getBleDevice fills it from a scan result: the MAC, the RSSI, a
 * name from the system cache or the advertised local name, and the model id, type, category and
 * feature bit mask decoded from the advertisement. init sets only the model id and the MAC. Both
 * end in applyModel, which looks up the model id to set the model name and default algorithm. Each
 * boolean feature getter tests one bit of the mask, so a device built by init reports every
 * feature as absent.
 */
package com.qn.device.out;

import android.bluetooth.BluetoothDevice;

import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;

import qnsdk.internal.core.model.ScaleModel;
import qnsdk.internal.core.model.ScaleModelResolver;
import sdk.internal.core.util.ScanResultChecker;

/**
 * A scale found by a scan (or rebuilt from a model id and MAC). Type, category and features come
 * from its advertisement; name and default algorithm from the model table of the applied
 * configuration file.
 */
public class QNBleDevice {
    private String mac;
    private String name;
    private String modeId;
    private String bluetoothName;
    private int rssi;
    /**
     * 100 BLE, 120/121 broadcast, 124 one-to-one broadcast, 140 WSP / VA, 160 height; 0 unknown.
     */
    private int deviceType;
    private int scaleCategory;
    private int defaultAlgorithm;
    private int features;

    /**
     * Rebuilds a device from its model id and MAC, without an advertisement (type unknown, no
     * features).
     */
    public QNBleDevice init(String modeId, String mac) {
        this.modeId = modeId;
        this.mac = mac;
        // Must come after modeId is set, because the lookup reads that field. rssi, type, category
        // and features keep whatever values they had, which is 0 on a fresh object.
        applyModel();
        return this;
    }

    /**
     * Builds the device from raw advertisement bytes; null when they are not a valid scale
     * advertisement.
     */
    public QNBleDevice parseBroadcast(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Parses the raw bytes into a scan record and wraps it with the device and RSSI, so the
        // same checks and decoding as a live scan result apply.
        ScanResult scanResult = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord), rssi);
        // Both checks must pass; if either fails, null is returned and this object is left
        // unfilled.
        if (!ScaleBleUtils.isQNScale(scanResult) || !ScanResultChecker.isValid(scanResult)) {
            return null;
        }
        return getBleDevice(scanResult);
    }

    /**
     * Fills this device from a scan result and returns it.
     */
    public QNBleDevice getBleDevice(ScanResult scanResult) {
        this.mac = scanResult.getMac();
        this.rssi = scanResult.getRssi();
        String cachedName = null;
        // Reading the system name can throw SecurityException when the Bluetooth permission is
        // missing; that is caught and treated as having no cached name.
        if (scanResult.getDevice() != null) {
            try {
                cachedName = scanResult.getDevice().getName();
            } catch (SecurityException e) {
                cachedName = null;
            }
        }
        // The system's cached name wins, and the advertised local name is used only when that name
        // is null.
        this.bluetoothName = cachedName != null ? cachedName : scanResult.getTruthLocalName();
        this.modeId = ScaleBleUtils.decodeInternalModel(scanResult);
        this.deviceType = ScaleBleUtils.checkScaleType(scanResult);
        this.scaleCategory = ScaleBleUtils.decodeScaleCategory(scanResult);
        this.features = ScaleBleUtils.decodeFeatures(scanResult);
        // Runs last because it depends on the modeId decoded just above.
        applyModel();
        return this;
    }

    private void applyModel() {
        // The name and algorithm come from the model table, so two devices with the same model id
        // always share them, whatever their advertisements say.
        ScaleModel model = ScaleModelResolver.resolve(modeId);
        this.name = model.getModel();
        this.defaultAlgorithm = model.getMethod();
    }

    private boolean has(int feature) {
        // Any nonzero result of the AND means the bit is set: with features 0b0110, a bit of
        // 0b0100 gives true and a bit of 0b0001 gives false.
        return (features & feature) != 0;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getModeId() {
        return modeId;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public int getRssi() {
        return rssi;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getScaleCategory() {
        return scaleCategory;
    }

    public int getDefaultAlgorithm() {
        return defaultAlgorithm;
    }

    /**
     * A broadcast scale paired to a single phone.
     */
    public boolean getOneToOne() {
        return has(ScaleBleUtils.FEATURE_ONE_TO_ONE);
    }

    public boolean isBroadcastMode() {
        return has(ScaleBleUtils.FEATURE_BROADCAST_MODE);
    }

    public boolean isSupportWifi() {
        return has(ScaleBleUtils.FEATURE_WIFI);
    }

    public boolean isVaScale() {
        return has(ScaleBleUtils.FEATURE_VA);
    }

    public boolean isLeFuScale() {
        return has(ScaleBleUtils.FEATURE_LEFU);
    }

    public boolean isSupportEightElectrodes() {
        return has(ScaleBleUtils.FEATURE_EIGHT_ELECTRODES);
    }

    public boolean isSupportReadDeviceInfo() {
        return has(ScaleBleUtils.FEATURE_READ_DEVICE_INFO);
    }

    public boolean isSupportVisitorResistance() {
        return has(ScaleBleUtils.FEATURE_VISITOR_RESISTANCE);
    }

    public boolean isSupportBow() {
        return has(ScaleBleUtils.FEATURE_BOW);
    }

    public boolean isSupportReadSN() {
        return has(ScaleBleUtils.FEATURE_READ_SN);
    }

    @Override
    public String toString() {
        // Features are printed in hex so that single bits can be read off.
        return "QNBleDevice{" +
                "mac='" + mac + '\'' +
                ", name='" + name + '\'' +
                ", modeId='" + modeId + '\'' +
                ", bluetoothName='" + bluetoothName + '\'' +
                ", rssi=" + rssi +
                ", deviceType=" + deviceType +
                ", scaleCategory=" + scaleCategory +
                ", features=0x" + Integer.toHexString(features) +
                '}';
    }
}
