// Stands in for the scale SDK's internals (com.qingniu.scale.measure.broadcast; no registry serves
// them): "connecting" to a broadcast scale, which means listening to its advertisements (layout in
// ScaleBleUtils / BaseBroadcastData) with android.bluetooth.le.BluetoothLeScanner. No Android service
// is involved, so nothing goes into the manifest.
package com.qingniu.scale.measure.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.qnble.utils.QNLogUtils;
import com.qingniu.scale.constant.BroadcastConst;
import com.qingniu.scale.model.BaseBroadcastData;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.BleUser;
import com.qingniu.scale.model.ScaleMeasuredBean;
import com.qingniu.scale.utils.ScaleBleUtils;

import java.util.Collections;
import java.util.Date;

public final class ScaleBroadcastService {
    private static final String TAG = "ScaleBroadcastService";

    private static Listening current;

    private ScaleBroadcastService() {
    }

    /**
     * Starts listening to the scale's advertisements. Reports STATE_CONNECTING, STATE_CONNECTED
     * when the scale is first heard, each unsteady weight as ACTION_GET_REAL_TIME_WEIGHT, and each
     * new steady reading (a new measure code) as ACTION_GET_REAL_TIME_DATA followed by
     * STATE_MEASURE_COMPLETED. Without notCheckGps the location permission is required.
     */
    public static void start(Context context, BleScale scale, BleUser user, boolean notCheckGps) {
        stop(context);
        Context appContext = context.getApplicationContext();
        Listening listening = new Listening(appContext, scale, user);
        listening.sendState(BroadcastConst.STATE_CONNECTING);
        BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(appContext);
        if (adapter == null || !BleUtils.isEnable(appContext) || scale.getMac() == null
                || !BluetoothAdapter.checkBluetoothAddress(scale.getMac())) {
            listening.sendError(BroadcastConst.ERROR_BLUETOOTH_UNAVAILABLE);
            listening.sendState(BroadcastConst.STATE_DISCONNECTED);
            return;
        }
        if (!notCheckGps && !BleUtils.hasLocationPermission(appContext)) {
            listening.sendError(BroadcastConst.ERROR_PERMISSION);
            listening.sendState(BroadcastConst.STATE_DISCONNECTED);
            return;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            listening.sendError(BroadcastConst.ERROR_BLUETOOTH_UNAVAILABLE);
            listening.sendState(BroadcastConst.STATE_DISCONNECTED);
            return;
        }
        ScanFilter filter = new ScanFilter.Builder().setDeviceAddress(scale.getMac()).build();
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        try {
            scanner.startScan(Collections.singletonList(filter), settings, listening);
        } catch (SecurityException e) {
            QNLogUtils.logAndWrite(TAG, "no permission to scan: " + e.getMessage());
            listening.sendError(BroadcastConst.ERROR_PERMISSION);
            listening.sendState(BroadcastConst.STATE_DISCONNECTED);
            return;
        }
        listening.scanner = scanner;
        synchronized (ScaleBroadcastService.class) {
            current = listening;
        }
    }

    public static void stop(Context context) {
        Listening previous;
        synchronized (ScaleBroadcastService.class) {
            previous = current;
            current = null;
        }
        if (previous == null) {
            return;
        }
        try {
            previous.scanner.stopScan(previous);
        } catch (RuntimeException e) {
            QNLogUtils.logAndWrite(TAG, "stopScan: " + e.getMessage());
        }
        previous.sendState(BroadcastConst.STATE_DISCONNECTED);
    }

    private static class Listening extends ScanCallback {
        private final Context context;
        private final BleScale scale;
        private final BleUser user;
        private BluetoothLeScanner scanner;
        private boolean heard;
        private int lastMeasureCode = -1;

        Listening(Context context, BleScale scale, BleUser user) {
            this.context = context;
            this.scale = scale;
            this.user = user;
        }

        @Override
        public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
            if (result.getScanRecord() == null || !scale.getMac().equalsIgnoreCase(result.getDevice().getAddress())) {
                return;
            }
            byte[] bytes = result.getScanRecord().getBytes();
            ScanResult scanResult = new ScanResult(result.getDevice(), ScanRecord.parseFromBytes(bytes), result.getRssi());
            BaseBroadcastData data = BaseBroadcastData.buildData(bytes, ScaleBleUtils.checkScaleType(scanResult));
            if (data == null) {
                return;
            }
            if (!heard) {
                heard = true;
                sendState(BroadcastConst.STATE_CONNECTED);
            }
            if (!data.isSteady()) {
                Intent intent = new Intent(BroadcastConst.ACTION_GET_REAL_TIME_WEIGHT);
                intent.putExtra(BroadcastConst.EXTRA_WEIGHT, data.getWeight());
                send(intent);
                return;
            }
            if (data.getMeasureCode() == lastMeasureCode) {
                return;
            }
            lastMeasureCode = data.getMeasureCode();
            BleScaleData scaleData = new BleScaleData();
            scaleData.setMac(scale.getMac());
            scaleData.setWeight(data.getWeight());
            scaleData.setMeasureTime(new Date());
            scaleData.setResistance50(data.getResistanceValue());
            scaleData.setTrueResistance50(data.getResistanceValue());
            scaleData.setMethod(scale.getAlgorithm());
            ScaleMeasuredBean bean = new ScaleMeasuredBean();
            bean.setData(scaleData);
            bean.setUser(user);
            Intent intent = new Intent(BroadcastConst.ACTION_GET_REAL_TIME_DATA);
            intent.putExtra(BroadcastConst.EXTRA_MEASURED_BEAN, bean);
            send(intent);
            sendState(BroadcastConst.STATE_MEASURE_COMPLETED);
        }

        @Override
        public void onScanFailed(int errorCode) {
            QNLogUtils.logAndWrite(TAG, "scan failed: " + errorCode);
            sendError(BroadcastConst.ERROR_CONNECT_FAIL);
            synchronized (ScaleBroadcastService.class) {
                if (current == this) {
                    current = null;
                }
            }
            sendState(BroadcastConst.STATE_DISCONNECTED);
        }

        void sendState(int state) {
            Intent intent = new Intent(BroadcastConst.ACTION_CONNECTION_STATE);
            intent.putExtra(BroadcastConst.EXTRA_STATE, state);
            send(intent);
        }

        void sendError(int code) {
            Intent intent = new Intent(BroadcastConst.ACTION_ERROR);
            intent.putExtra(BroadcastConst.EXTRA_ERROR_CODE, code);
            send(intent);
        }

        void send(Intent intent) {
            intent.putExtra(BroadcastConst.EXTRA_MAC, scale.getMac());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
