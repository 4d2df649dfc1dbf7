// Stands in for the scale SDK's internals (com.qingniu.scale.measure.broadcast; no registry serves
// them): the phone's own advertisement that tells broadcast scales which unit to show, over
// android.bluetooth.le.BluetoothLeAdvertiser.
package com.qingniu.scale.measure.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;

import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.qnble.utils.QNLogUtils;
import com.qingniu.scale.decoder.AdvertiseStatusCallback;

import java.nio.charset.StandardCharsets;

/**
 * The advertisement carries manufacturer-specific data under company id 0xFFFF (the Bluetooth
 * SIG's id for tests): [6 bytes target MAC, 00:00:00:00:00:00 for every scale][4 ASCII model id]
 * [u8 broadcast unit type]. It is not connectable and runs until {@link #stop} or the next
 * advertise call.
 */
public class QNAdvertiseManager {
    private static final String TAG = "QNAdvertiseManager";
    private static final int COMPANY_ID = 0xFFFF;
    private static final QNAdvertiseManager INSTANCE = new QNAdvertiseManager();

    private volatile AdvertiseStatusCallback statusCallback;
    private BluetoothLeAdvertiser advertiser;
    private AdvertiseCallback advertiseCallback;

    private QNAdvertiseManager() {
    }

    /**
     * The shared manager, now reporting to the given callback.
     */
    public static QNAdvertiseManager getInstance(AdvertiseStatusCallback callback) {
        INSTANCE.statusCallback = callback;
        return INSTANCE;
    }

    public synchronized void advertise(Context context, String mac, String modelId, int unitType) {
        stop(context);
        BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(context);
        BluetoothLeAdvertiser leAdvertiser = adapter == null || !BleUtils.isEnable(context)
                ? null : adapter.getBluetoothLeAdvertiser();
        byte[] payload = payload(mac, modelId, unitType);
        if (leAdvertiser == null || payload == null) {
            failed();
            return;
        }
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setConnectable(false)
                .setTimeout(0)
                .build();
        AdvertiseData data = new AdvertiseData.Builder()
                .addManufacturerData(COMPANY_ID, payload)
                .build();
        AdvertiseCallback callback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                AdvertiseStatusCallback status = statusCallback;
                if (status != null) {
                    status.onStartSuccess();
                }
            }

            @Override
            public void onStartFailure(int errorCode) {
                QNLogUtils.logAndWrite(TAG, "advertise failed: " + errorCode);
                failed();
            }
        };
        try {
            leAdvertiser.startAdvertising(settings, data, callback);
        } catch (SecurityException e) {
            QNLogUtils.logAndWrite(TAG, "no permission to advertise: " + e.getMessage());
            failed();
            return;
        }
        advertiser = leAdvertiser;
        advertiseCallback = callback;
    }

    public synchronized void stop(Context context) {
        if (advertiser != null && advertiseCallback != null) {
            try {
                advertiser.stopAdvertising(advertiseCallback);
            } catch (RuntimeException e) {
                QNLogUtils.logAndWrite(TAG, "stopAdvertising: " + e.getMessage());
            }
        }
        advertiser = null;
        advertiseCallback = null;
    }

    private void failed() {
        AdvertiseStatusCallback status = statusCallback;
        if (status != null) {
            status.onStartFailure();
        }
    }

    private static byte[] payload(String mac, String modelId, int unitType) {
        if (mac == null || !BluetoothAdapter.checkBluetoothAddress(mac.toUpperCase())) {
            return null;
        }
        byte[] payload = new byte[11];
        String[] parts = mac.split(":");
        for (int i = 0; i < 6; i++) {
            payload[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        byte[] model = (modelId == null ? "" : modelId).getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < 4; i++) {
            payload[6 + i] = i < model.length ? model[i] : (byte) '0';
        }
        payload[10] = (byte) unitType;
        return payload;
    }
}
