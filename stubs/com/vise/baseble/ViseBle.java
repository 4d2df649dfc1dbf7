// Stand-in for ViseBle (com.vise.baseble, the "BaseBle" BLE library; no registry serves it): scanning,
// connecting by device/address/name, and GATT channels, handed on to android.bluetooth
// (BluetoothManager / BluetoothAdapter / BluetoothLeScanner / BluetoothGatt), so Robolectric's shadows
// of those drive it in tests.
package com.vise.baseble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vise.baseble.callback.IConnectCallback;
import com.vise.baseble.callback.scan.IScanCallback;
import com.vise.baseble.callback.scan.ScanCallback;
import com.vise.baseble.callback.scan.SingleFilterScanCallback;
import com.vise.baseble.common.BleConfig;
import com.vise.baseble.common.ConnectState;
import com.vise.baseble.core.DeviceMirror;
import com.vise.baseble.core.DeviceMirrorPool;
import com.vise.baseble.exception.TimeoutException;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.model.BluetoothLeDeviceStore;
import com.vise.log.ViseLog;

public class ViseBle {
    private static volatile ViseBle instance;

    private final DeviceMirrorPool deviceMirrorPool = new DeviceMirrorPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private DeviceMirror lastDeviceMirror;

    private ViseBle() {
    }

    public static ViseBle getInstance() {
        if (instance == null) {
            synchronized (ViseBle.class) {
                if (instance == null) {
                    instance = new ViseBle();
                }
            }
        }
        return instance;
    }

    public static BleConfig config() {
        return BleConfig.getInstance();
    }

    public void init(Context context) {
        if (context == null) {
            return;
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
    }

    public void startScan(ScanCallback scanCallback) {
        if (scanCallback == null) {
            throw new IllegalArgumentException("this ScanCallback is Null!");
        }
        scanCallback.setScan(true).scan();
    }

    public void stopScan(ScanCallback scanCallback) {
        if (scanCallback == null) {
            throw new IllegalArgumentException("this ScanCallback is Null!");
        }
        scanCallback.setScan(false).removeHandlerMsg().scan();
    }

    /** Connects the device, reusing its mirror when it is already connected. */
    public void connect(BluetoothLeDevice bluetoothLeDevice, IConnectCallback connectCallback) {
        if (bluetoothLeDevice == null || connectCallback == null) {
            ViseLog.e("This bluetoothLeDevice or connectCallback is null.");
            return;
        }
        DeviceMirror deviceMirror = deviceMirrorPool.getDeviceMirror(bluetoothLeDevice);
        if (deviceMirror == null || !deviceMirror.isConnected()) {
            DeviceMirror last = lastDeviceMirror;
            if (last != null && last.getBluetoothLeDevice().equals(bluetoothLeDevice)
                    && last.getConnectState() == ConnectState.CONNECT_PROCESS) {
                ViseLog.i("This device is connecting: " + bluetoothLeDevice);
                return;
            }
            deviceMirror = new DeviceMirror(bluetoothLeDevice);
        }
        lastDeviceMirror = deviceMirror;
        deviceMirror.connect(connectCallback);
    }

    /** Scans for the address (scan window BleConfig scanTimeout) and connects when it shows up. */
    public void connectByMac(String mac, final IConnectCallback connectCallback) {
        if (mac == null || connectCallback == null) {
            ViseLog.e("This mac or connectCallback is null.");
            return;
        }
        startScan(new SingleFilterScanCallback(connectingScan(connectCallback)).setDeviceMac(mac));
    }

    /** Scans for the advertised name (case-insensitive) and connects the first device that has it. */
    public void connectByName(String name, final IConnectCallback connectCallback) {
        if (name == null || connectCallback == null) {
            ViseLog.e("This name or connectCallback is null.");
            return;
        }
        startScan(new SingleFilterScanCallback(connectingScan(connectCallback)).setDeviceName(name));
    }

    private IScanCallback connectingScan(final IConnectCallback connectCallback) {
        return new IScanCallback() {
            @Override
            public void onDeviceFound(final BluetoothLeDevice bluetoothLeDevice) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        connect(bluetoothLeDevice, connectCallback);
                    }
                });
            }

            @Override
            public void onScanFinish(BluetoothLeDeviceStore bluetoothLeDeviceStore) {
            }

            @Override
            public void onScanTimeout() {
                connectCallback.onConnectFailure(new TimeoutException());
            }
        };
    }

    public DeviceMirror getDeviceMirror(BluetoothLeDevice bluetoothLeDevice) {
        return deviceMirrorPool.getDeviceMirror(bluetoothLeDevice);
    }

    public void disconnect(BluetoothLeDevice bluetoothLeDevice) {
        DeviceMirror deviceMirror = deviceMirrorPool.getDeviceMirror(bluetoothLeDevice);
        if (deviceMirror == null && lastDeviceMirror != null && bluetoothLeDevice != null
                && lastDeviceMirror.getBluetoothLeDevice().equals(bluetoothLeDevice)) {
            deviceMirror = lastDeviceMirror;
        }
        if (deviceMirror != null) {
            deviceMirror.disconnect();
        }
    }

    /** Disconnects and forgets every device. */
    public void clear() {
        deviceMirrorPool.clear();
        if (lastDeviceMirror != null) {
            lastDeviceMirror.clear();
            lastDeviceMirror = null;
        }
    }

    public Context getContext() {
        return context;
    }

    /** The adapter from init(context), or the default adapter when init has not run. */
    public BluetoothAdapter getBluetoothAdapter() {
        if (bluetoothAdapter == null) {
            return BluetoothAdapter.getDefaultAdapter();
        }
        return bluetoothAdapter;
    }

    public DeviceMirrorPool getDeviceMirrorPool() {
        return deviceMirrorPool;
    }
}
