/*
 * Adapts the ViseBluetooth scanner and the BluetoothDeviceManager singleton to the IBluetoothSDK
 * interface for BluetoothLeDevice and CmdInfo. Scanning and connecting each hand a fixed internal
 * callback object downward. When an event arrives, that object forwards it to the listener stored
 * by the latest startLeScan or connectMonitor call, and drops it when none is set. So one instance
 * keeps a single scan listener and one pair of connection listeners, and a newer call also
 * redirects events from earlier operations. Connection queries, disconnects, reads and writes go
 * straight to the manager.
 */
package com.calsalio.bluetoothoperate;

import android.bluetooth.BluetoothGatt;

import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.callback.IConnectCallback;
import com.calsalio.bluetoothbase.callback.IConnectStatusCallback;
import com.calsalio.bluetoothbase.callback.scan.PeriodScanCallback;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.model.BluetoothLeDevice;
import com.calsalio.bluetoothoperate.device.HetOpenPlatformBluetoothDevice;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.bluetoothoperate.manager.model.BluetoothDeviceState;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.library.ble2.IBluetoothSDK;
import com.calsalio.library.ble2.callback.BleConnectCallback;
import com.calsalio.library.ble2.callback.BleScanCallback;
import com.calsalio.library.ble2.callback.ConnectStatusCallback;

public class BluetoothSDK implements IBluetoothSDK<BluetoothLeDevice, CmdInfo> {

    private PeriodScanCallback periodScanCallback;
    private BleScanCallback mBleScanCallback;
    private BleConnectCallback mBleConnectCallback;
    private ConnectStatusCallback mConnectStatusCallback;

    public BluetoothSDK() {
        // Built once per instance, so stopLeScan and isScanning act on the same callback object
        // that startLeScan handed to ViseBluetooth.
        periodScanCallback = new PeriodScanCallback() {
            @Override
            public void scanTimeout() {
                if (mBleScanCallback != null) {
                    mBleScanCallback.scanTimeout();
                }
            }

            @Override
            public void onDeviceFound(BluetoothLeDevice device) {
                if (mBleScanCallback != null) {
                    mBleScanCallback.onDeviceFound(device);
                }
            }

            @Override
            public void onScanFail(String msg) {
                if (mBleScanCallback != null) {
                    mBleScanCallback.onScanFail(msg);
                }
            }

        };
    }

    @Override
    public boolean isScanning(){
        return periodScanCallback.isScanning();
    }

    @Override
    public void startLeScan(int scanTime, BleScanCallback callback) {
        // Stored before the scan starts so early results reach it; this replaces any earlier
        // listener.
        mBleScanCallback = callback;
        // The timeout is set on the shared ViseBluetooth instance each time, which undoes the 5 *
        // 1000 value that connectMonitor leaves there.
        ViseBluetooth.getInstance().setScanTimeout(scanTime).startScan(periodScanCallback);
    }

    @Override
    public void stopLeScan() {
        ViseBluetooth.getInstance().stopScan(periodScanCallback);
    }

    @Override
    public boolean isConnected(String connectName) {
        return BluetoothDeviceManager.getInstance().isConnected(connectName);
    }


    @Override
    public boolean isConnected(BluetoothLeDevice device) {
        // Passes the device address as the manager's key, where the other overload passes its
        // string unchanged.
        return BluetoothDeviceManager.getInstance().isConnected(device.getAddress());
    }

    @Override
    public void disconnect(String connectName) {
        BluetoothDeviceManager.getInstance().disconnect(connectName);
    }

    @Override
    public void disconnect(BluetoothLeDevice device) {
        BluetoothDeviceManager.getInstance().disconnect(device.getAddress());
    }


    @Override
    public void connectMonitor(BluetoothLeDevice device, BleConnectCallback bleConnectCallback, ConnectStatusCallback connectStatusCallback) {
        this.mBleConnectCallback = bleConnectCallback;
        this.mConnectStatusCallback = connectStatusCallback;

        // Only the address of the scanned device is carried into the manager's device model.
        HetOpenPlatformBluetoothDevice bluetoothDevice = new HetOpenPlatformBluetoothDevice(device.getAddress());
        BluetoothDeviceState connectState = new BluetoothDeviceState(bluetoothDevice)
                .setConnectCallback(connectCallback)
                .setConnectStatusCallback(connectStatusCallback1);
        // Every monitored device gets zero reconnect attempts and a connect timeout of 20 * 1000 =
        // 20000.
        connectState.setMaxReconnectTimes(0);
        connectState.setConnectTimeOut(20 * 1000);


        // Changes the scan timeout of the shared ViseBluetooth instance, so it stays 5000 until
        // the next startLeScan sets its own value.
        ViseBluetooth.getInstance().setScanTimeout(5 * 1000);
        BluetoothDeviceManager.getInstance().monitor(connectState);
    }

    @Override
    public void write(CmdInfo cmdInfo) {
        // Null commands are ignored rather than passed to the manager; read applies the same
        // check.
        if (cmdInfo != null) {
            BluetoothDeviceManager.getInstance().write(cmdInfo);
        }
    }

    @Override
    public void read(CmdInfo cmdInfo) {
        if (cmdInfo != null) {
            BluetoothDeviceManager.getInstance().read(cmdInfo);
        }
    }

    @Override
    public void onDestory() {
        // Clears the same ViseBluetooth singleton that BluetoothLifeCycle.onTerminate clears.
        ViseBluetooth.getInstance().clear();
    }


    /**
     * Field initializers run before the constructor body, so this adapter exists before any
     * connectMonitor call uses it.
     */
    private final IConnectCallback connectCallback = new IConnectCallback() {
        @Override
        public void onConnectSuccess(final BluetoothGatt gatt, int status) {
            if (mBleConnectCallback != null) {
                mBleConnectCallback.onConnectSuccess(gatt, status);
            }
        }

        @Override
        public void onConnectFailure(final BleException exception) {
            if (mBleConnectCallback != null) {
                // A null exception is reported as an empty message string.
                mBleConnectCallback.onConnectFailure(exception != null ? exception.getDescription() : "");
            }
        }

        @Override
        public void onDisconnect(String disconnectMac) {
            if (mBleConnectCallback != null) {
                mBleConnectCallback.onDisconnect(disconnectMac);
            }
        }
    };

    /**
     * Forwards each status code unchanged to the listener stored by connectMonitor.
     */
    private IConnectStatusCallback connectStatusCallback1 = new IConnectStatusCallback() {
        @Override
        public void onStatus(int status) {
            if (mConnectStatusCallback != null) {
                mConnectStatusCallback.onStatus(status);
            }
        }
    };
}
