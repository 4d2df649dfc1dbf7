/*
 * Adapts the platform LE scan callback into a scan with an optional time limit. Each found device
 * is wrapped with its RSSI, scan record and a timestamp before onDeviceFound is called. scan()
 * starts scanning at once, while scanDelay() starts it after scanDelayTime. Each posts a
 * main-thread stop that calls scanTimeout() once the limit passes. The isScan flag decides whether
 * either method starts or stops scanning.
 */
package com.calsalio.bluetoothbase.callback.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.common.State;
import com.calsalio.bluetoothbase.model.BluetoothLeDevice;
import com.calsalio.log.Logc;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>描述：蓝牙扫描抽象类</p>
 * 1.蓝牙扫描扩展<br>
 * 2.自定义扫描限时<br>
 * 3.重写onLeScan方法<br>
 * <p>
 */
public abstract class PeriodScanCallback implements BluetoothAdapter.LeScanCallback {

    /**
     * Static, so every subclass instance shares one in-progress flag, and a second scan from any
     * instance is refused.
     */
    protected static final AtomicBoolean isScanning = new AtomicBoolean(false);

    protected Handler handler = new Handler(Looper.getMainLooper());
    protected ViseBluetooth viseBluetooth;
    /**
     * A value of zero or below means no automatic stop is scheduled.
     */
    protected int scanTimeout = -1;
    protected int scanDelayTime = 6000;
    protected boolean isScan = true;

    public ViseBluetooth getViseBluetooth() {
        return viseBluetooth;
    }

    public PeriodScanCallback setViseBluetooth(ViseBluetooth viseBluetooth) {
        this.viseBluetooth = viseBluetooth;
        return this;
    }

    public PeriodScanCallback setScanTimeout(int scanTimeout) {
        this.scanTimeout = scanTimeout;
        return this;
    }

    public PeriodScanCallback setScan(boolean scan) {
        isScan = scan;
        return this;
    }

    public boolean isScanning() {
        return isScanning.get();
    }

    @Override
    public void onLeScan(final BluetoothDevice bluetoothDevice, final int rssi, final byte[] scanRecord) {
        Logc.e("onLeScan:"+bluetoothDevice.getAddress());
        onDeviceFound(new BluetoothLeDevice(bluetoothDevice, rssi, scanRecord, System.currentTimeMillis()));
    }

    public abstract void onDeviceFound(BluetoothLeDevice bluetoothLeDevice);

    public abstract void scanTimeout();


    public abstract void onScanFail(String msg);

    public int getScanTimeout() {
        return scanTimeout;
    }

    /**
     * With scanTimeout 10000, scanning starts after 6000 ms and stops at 16000 ms, which gives a
     * 10-second window.
     */
    public void scanDelay() {
        if (isScan) {
            if (isScanning.get()) {
                return;
            }
            if (scanTimeout > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                            isScanning.set(false);
                        if (viseBluetooth != null) {
                            viseBluetooth.setState(State.SCAN_TIMEOUT);
                            viseBluetooth.stopLeScan(PeriodScanCallback.this);
                        }

                        scanTimeout();
                    }
                }, scanTimeout + scanDelayTime);
            }

            // The flag is set at once, before the delayed start runs, so calls made during the
            // delay return early.
            isScanning.set(true);
            if (viseBluetooth != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viseBluetooth.startLeScan(PeriodScanCallback.this);
                    }
                }, scanDelayTime);
            }

        } else {
            isScanning.set(false);
            if (viseBluetooth != null) {
                viseBluetooth.stopLeScan(PeriodScanCallback.this);
            }
        }
    }

    public void scan() {
        if (viseBluetooth == null) {
            return;
        }
        if (isScan) {
            // A second call while a scan is active reports failure and leaves the running scan and
            // its timer as they are.
            if (isScanning.get()) {
                onScanFail("already scanning!");
                return;
            }
            Logc.e("aaron:--------scanning-------");
            viseBluetooth.startLeScan(PeriodScanCallback.this);
            isScanning.set(true);
            if (scanTimeout > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        viseBluetooth.setState(State.SCAN_TIMEOUT);
                        viseBluetooth.stopLeScan(PeriodScanCallback.this);
                        isScanning.set(false);
                        scanTimeout();
                    }
                }, scanTimeout);
            }
        } else {
            isScanning.set(false);
            viseBluetooth.stopLeScan(PeriodScanCallback.this);
        }
    }

    public PeriodScanCallback removeHandlerMsg() {
        // Cancels every pending start and timeout runnable on this handler, so a cancelled timeout
        // never calls scanTimeout().
        handler.removeCallbacksAndMessages(null);
        return this;
    }
}
