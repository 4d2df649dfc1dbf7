// Stands in for the scale SDK's internals (com.qingniu.qnble.scanner; no registry serves them): the
// scan behind QNBleApi.startBleDeviceDiscovery, over android.bluetooth.le.BluetoothLeScanner. Every
// advertisement is handed on as ACTION_DEVICE_APPEAR with the raw record; the scan reports its start,
// stop and failure the same way (see BroadcastConst).
package com.qingniu.qnble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.qnble.utils.QNLogUtils;
import com.qingniu.scale.constant.BroadcastConst;
import com.qingniu.scale.utils.ScaleBleUtils;

public final class BleScanService {
    private static final String TAG = "BleScanService";

    private static final Object LOCK = new Object();
    private static BluetoothLeScanner scanner;
    private static ScanCallback callback;
    private static String currentScanId;

    private BleScanService() {
    }

    public static void startScan(Context context, String scanId) {
        startScan(context, scanId, false);
    }

    /**
     * Starts (or restarts) the scan. Without notCheckGps the location permission is required, as
     * scans before Android 12 return nothing without it.
     */
    public static void startScan(Context context, String scanId, boolean notCheckGps) {
        final Context appContext = context.getApplicationContext();
        BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(appContext);
        if (adapter == null || !BleUtils.isEnable(appContext)) {
            fail(appContext, BroadcastConst.ERROR_BLUETOOTH_UNAVAILABLE);
            return;
        }
        if (!notCheckGps && !BleUtils.hasLocationPermission(appContext)) {
            fail(appContext, BroadcastConst.ERROR_PERMISSION);
            return;
        }
        synchronized (LOCK) {
            stopLocked();
            BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
            if (leScanner == null) {
                fail(appContext, BroadcastConst.ERROR_BLUETOOTH_UNAVAILABLE);
                return;
            }
            ScanCallback scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                    deliver(appContext, result);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    QNLogUtils.logAndWrite(TAG, "scan failed: " + errorCode);
                    synchronized (LOCK) {
                        if (callback == this) {
                            scanner = null;
                            callback = null;
                            currentScanId = null;
                        }
                    }
                    fail(appContext, errorCode);
                }
            };
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanConfigManager.getInstance().getConfig().getScanMode())
                    .build();
            try {
                leScanner.startScan(null, settings, scanCallback);
            } catch (SecurityException e) {
                QNLogUtils.logAndWrite(TAG, "no permission to scan: " + e.getMessage());
                fail(appContext, BroadcastConst.ERROR_PERMISSION);
                return;
            }
            scanner = leScanner;
            callback = scanCallback;
            currentScanId = scanId;
        }
        QNLogUtils.log(TAG, "scan started: " + scanId);
        send(appContext, new Intent(BroadcastConst.ACTION_START_SCAN));
    }

    /**
     * Stops the running scan, if any, and reports ACTION_STOP_SCAN.
     */
    public static void stopScan(Context context) {
        boolean stopped;
        synchronized (LOCK) {
            stopped = stopLocked();
        }
        if (stopped) {
            send(context.getApplicationContext(), new Intent(BroadcastConst.ACTION_STOP_SCAN));
        }
    }

    public static boolean isScanning() {
        synchronized (LOCK) {
            return callback != null;
        }
    }

    private static boolean stopLocked() {
        if (scanner == null || callback == null) {
            return false;
        }
        try {
            scanner.stopScan(callback);
        } catch (RuntimeException e) {
            QNLogUtils.logAndWrite(TAG, "stopScan: " + e.getMessage());
        }
        QNLogUtils.log(TAG, "scan stopped: " + currentScanId);
        scanner = null;
        callback = null;
        currentScanId = null;
        return true;
    }

    private static void deliver(Context context, android.bluetooth.le.ScanResult result) {
        if (result.getDevice() == null || result.getScanRecord() == null) {
            return;
        }
        ScanRecord record = ScanRecord.parseFromBytes(result.getScanRecord().getBytes());
        ScanResult scanResult = new ScanResult(result.getDevice(), record, result.getRssi());
        if (BleUtils.isIgnoreAdvertise()) {
            int type = ScaleBleUtils.checkScaleType(scanResult);
            if (type == 120 || type == 121) {
                return;
            }
        }
        Intent intent = new Intent(BroadcastConst.ACTION_DEVICE_APPEAR);
        intent.putExtra(BroadcastConst.EXTRA_MAC, scanResult.getMac());
        intent.putExtra(BroadcastConst.EXTRA_SCAN_RESULT, scanResult);
        send(context, intent);
    }

    private static void fail(Context context, int code) {
        Intent intent = new Intent(BroadcastConst.ACTION_SCAN_FAIL);
        intent.putExtra(BroadcastConst.EXTRA_SCAN_FAIL_CODE, code);
        send(context, intent);
    }

    private static void send(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
