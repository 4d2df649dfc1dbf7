/*
 * Scans for a device whose advertised name matches DFU_NAME and reports that device's address
 * through onFinishMessage. If none is seen within 10 seconds it reports failure instead. run()
 * repeats the base Bluetooth-enabled check but drops the BleManager and connection checks, so the
 * scan runs without a connected device.
 */
package com.calsalio.nordicupgrade.bletask;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.calsalio.nordicupgrade.bean.BleMessage;
import com.calsalio.nordicupgrade.callback.IBleResponse;

public class ScanDfuTask extends BaseBleTask {

    public static final String DFU_NAME = "DfuTarg";

    public ScanDfuTask(Context context, IBleResponse callBack) {
        super(context, callBack);
    }

    @Override
    public void run() {
        taskStatus = true;
        if (!mBluetoothAdapter.isEnabled()) {
            unregisterObserver();
            onFailMessage(new BleMessage(this));
            isConnected = false;
            return;
        }
        registerObserver();
        doWork();
        unregisterObserver();
        isStopTask = true;
    }

    @Override
    public void onOperationSuccess(byte[] data) {

    }

    @Override
    protected void parseData(byte[] value) {

    }

    @Override
    public void doWork() {
        onStartMessage(new BleMessage(this));

        final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                String deviceName = device.getName();
                // Names are compared ignoring case, and devices that report no name are skipped.
                if (deviceName != null && deviceName.equalsIgnoreCase(DFU_NAME)) {
                    mBluetoothAdapter.stopLeScan(this);
                    onFinishMessage(new BleMessage(device.getAddress(), ScanDfuTask.this));
                    // Setting isStopTask ends waitResponse() early and marks success for the check
                    // made after the scan.
                    isStopTask = true;
                }
            }
        };
        mBluetoothAdapter.startLeScan(mLeScanCallback);
        // 10000 ms is 1000 polls of 10 ms.
        waitResponse(10000);
        // The scan is stopped however the wait ended: a match, stopSyncTask or the timeout.
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        // Still not stopped means no match was seen in time, so failure is reported.
        if(isStopTask == false) {
            onFailMessage(new BleMessage(ScanDfuTask.this));
        }
    }
}
