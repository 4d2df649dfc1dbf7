// Stands in for the scale SDK's internals (sdk.internal.core.util; no registry serves them): sanity
// checks on a scan result before the SDK builds a device from it.
package sdk.internal.core.util;

import android.bluetooth.BluetoothAdapter;

import com.qingniu.qnble.scanner.ScanResult;

public final class ScanResultChecker {
    private ScanResultChecker() {
    }

    /**
     * A device with a valid MAC, an advertisement record, and a signal strength Android can
     * report (-127 to 20 dBm).
     */
    public static boolean isValid(ScanResult scanResult) {
        if (scanResult == null || scanResult.getDevice() == null || scanResult.getScanRecord() == null) {
            return false;
        }
        String mac = scanResult.getMac();
        if (mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        int rssi = scanResult.getRssi();
        return rssi >= -127 && rssi <= 20;
    }
}
