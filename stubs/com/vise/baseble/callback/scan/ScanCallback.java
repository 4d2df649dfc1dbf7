// Part of the stand-in for ViseBle (com.vise.baseble, no registry serves it; see ViseBle.java): a BLE
// scan over android.bluetooth.le.BluetoothLeScanner. It collects devices for the configured scan window
// (BleConfig scanTimeout) and reports them to an IScanCallback; subclasses narrow the devices in onFilter.
package com.vise.baseble.callback.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.vise.baseble.ViseBle;
import com.vise.baseble.common.BleConfig;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.model.BluetoothLeDeviceStore;
import com.vise.log.ViseLog;

import java.util.List;

public class ScanCallback {
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected volatile boolean isScan = true;
    protected volatile boolean isScanning = false;
    protected final BluetoothLeDeviceStore bluetoothLeDeviceStore = new BluetoothLeDeviceStore();
    protected final IScanCallback scanCallback;
    private BluetoothLeScanner scanner;

    /**
     * This stub scans through BluetoothLeScanner with this inner callback, whereas the library's
     * ScanCallback is itself a BluetoothAdapter.LeScanCallback that is handed to the adapter's
     * startLeScan and stopLeScan.
     */
    private final android.bluetooth.le.ScanCallback leScanCallback = new android.bluetooth.le.ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onResult(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            if (results == null) {
                return;
            }
            for (ScanResult result : results) {
                onResult(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            ViseLog.e("scan failed, errorCode: " + errorCode);
        }
    };

    private final Runnable scanTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            isScanning = false;
            stopLeScan();
            if (!bluetoothLeDeviceStore.getDeviceList().isEmpty()) {
                scanCallback.onScanFinish(bluetoothLeDeviceStore);
            } else {
                scanCallback.onScanTimeout();
            }
        }
    };

    public ScanCallback(IScanCallback scanCallback) {
        if (scanCallback == null) {
            throw new NullPointerException("this scanCallback is null!");
        }
        this.scanCallback = scanCallback;
    }

    public ScanCallback setScan(boolean scan) {
        isScan = scan;
        return this;
    }

    /** Starts the scan when set to scan, stops it otherwise. */
    public ScanCallback scan() {
        if (isScan) {
            if (isScanning) {
                return this;
            }
            bluetoothLeDeviceStore.clear();
            int timeout = BleConfig.getInstance().getScanTimeout();
            if (timeout > 0) {
                handler.postDelayed(scanTimeoutRunnable, timeout);
            }
            isScanning = true;
            startLeScan();
        } else {
            isScanning = false;
            stopLeScan();
        }
        return this;
    }

    public ScanCallback removeHandlerMsg() {
        handler.removeCallbacks(scanTimeoutRunnable);
        return this;
    }

    /**
     * One advertisement: kept and reported when onFilter lets it through.
     */
    private void onLeScan(BluetoothDevice bluetoothDevice, int rssi) {
        if (!isScanning) {
            return;
        }
        BluetoothLeDevice bluetoothLeDevice = new BluetoothLeDevice(bluetoothDevice, rssi);
        BluetoothLeDevice filterDevice = onFilter(bluetoothLeDevice);
        if (filterDevice != null) {
            bluetoothLeDeviceStore.addDevice(filterDevice);
            scanCallback.onDeviceFound(filterDevice);
        }
    }

    /**
     * Returns the device to report, or null to drop it. This class reports every device.
     */
    public BluetoothLeDevice onFilter(BluetoothLeDevice bluetoothLeDevice) {
        return bluetoothLeDevice;
    }

    private void onResult(ScanResult result) {
        if (result == null || result.getDevice() == null) {
            return;
        }
        onLeScan(result.getDevice(), result.getRssi());
    }

    private void startLeScan() {
        BluetoothAdapter adapter = ViseBle.getInstance().getBluetoothAdapter();
        scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            // Bluetooth off or absent: nothing is found and the scan window ends with a timeout.
            ViseLog.e("BluetoothLeScanner is unavailable, Bluetooth may be off");
            return;
        }
        try {
            scanner.startScan(leScanCallback);
        } catch (SecurityException e) {
            ViseLog.e("scan not permitted: " + e.getMessage());
        }
    }

    private void stopLeScan() {
        if (scanner == null) {
            return;
        }
        try {
            scanner.stopScan(leScanCallback);
        } catch (RuntimeException e) {
            // Bluetooth switched off meanwhile, or the permission was withdrawn.
            ViseLog.e("stop scan failed: " + e.getMessage());
        }
        scanner = null;
    }
}
