// Stand-in for BluetoothLeClass of the tohet "bluetoothlibrary" (com.example.tohet.bluetoothlibrary, the
// BloLight devices' BLE helper; no registry serves it): one GATT connection plus a BLE scan, handed on to
// android.bluetooth (BluetoothManager / BluetoothLeScanner / BluetoothGatt), with listeners for scan
// results, connect, disconnect, service discovery and notified data.
package com.example.tohet.bluetoothlibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.UUID;

public class BluetoothLeClass {
    private static final String TAG = BluetoothLeClass.class.getSimpleName();
    /** Client Characteristic Configuration descriptor, written to switch notifications on or off. */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public interface OnLeScanListener {
        void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);
    }

    public interface OnConnectListener {
        void onConnect(BluetoothGatt gatt);
    }

    public interface OnDisconnectListener {
        void onDisconnect(BluetoothGatt gatt);
    }

    public interface OnServiceDiscoverListener {
        void onServiceDiscover(BluetoothGatt gatt);
    }

    public interface OnDataAvailableListener {
        /** A notification or indication arrived; the characteristic holds the received value. */
        void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    }

    private final Context mContext;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mScanner;
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCallback mGattCallback;
    private boolean mScanning = false;

    private OnLeScanListener mOnLeScanListener;
    private OnConnectListener mOnConnectListener;
    private OnDisconnectListener mOnDisconnectListener;
    private OnServiceDiscoverListener mOnServiceDiscoverListener;
    private OnDataAvailableListener mOnDataAvailableListener;

    private final ScanCallback mScanCallback = new ScanCallback() {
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
            Log.e(TAG, "scan failed: " + errorCode);
            mScanning = false;
        }
    };

    public BluetoothLeClass(Context c) {
        mContext = c;
    }

    public void setOnLeScanListener(OnLeScanListener l) {
        mOnLeScanListener = l;
    }

    public void setOnConnectListener(OnConnectListener l) {
        mOnConnectListener = l;
    }

    public void setOnDisconnectListener(OnDisconnectListener l) {
        mOnDisconnectListener = l;
    }

    public void setOnServiceDiscoverListener(OnServiceDiscoverListener l) {
        mOnServiceDiscoverListener = l;
    }

    public void setOnDataAvailableListener(OnDataAvailableListener l) {
        mOnDataAvailableListener = l;
    }

    /**
     * Installs the GATT callback that hands connection changes, discovered services and notified
     * data to the listeners. connect() installs it itself when this has not run.
     */
    public void setBluetoothGattCallback() {
        mGattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    Log.i(TAG, "Connected to GATT server.");
                    if (mOnConnectListener != null) {
                        mOnConnectListener.onConnect(gatt);
                    }
                    boolean started = gatt.discoverServices();
                    Log.i(TAG, "Attempting to start service discovery: " + started);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.i(TAG, "Disconnected from GATT server, status " + status);
                    if (mOnDisconnectListener != null) {
                        mOnDisconnectListener.onDisconnect(gatt);
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (mOnServiceDiscoverListener != null) {
                        mOnServiceDiscoverListener.onServiceDiscover(gatt);
                    }
                } else {
                    Log.w(TAG, "onServicesDiscovered received: " + status);
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                if (mOnDataAvailableListener != null) {
                    mOnDataAvailableListener.onCharacteristicChanged(gatt, characteristic);
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
                characteristic.setValue(value);
                onCharacteristicChanged(gatt, characteristic);
            }
        };
    }

    /**
     * Looks up the Bluetooth adapter.
     *
     * @return false when the device has no Bluetooth adapter
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /** Starts (true) or stops (false) a BLE scan; each advertisement goes to the OnLeScanListener. */
    public void scanLeDevice(boolean enable) {
        if (mBluetoothAdapter == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        try {
            if (enable) {
                if (mScanning) {
                    return;
                }
                mScanner = mBluetoothAdapter.getBluetoothLeScanner();
                if (mScanner == null) {
                    Log.w(TAG, "BluetoothLeScanner unavailable, Bluetooth may be off");
                    return;
                }
                mScanning = true;
                mScanner.startScan(mScanCallback);
            } else {
                if (!mScanning) {
                    return;
                }
                mScanning = false;
                if (mScanner != null) {
                    mScanner.stopScan(mScanCallback);
                }
            }
        } catch (RuntimeException e) {
            // Bluetooth switched off meanwhile, or the scan permission is missing.
            mScanning = false;
            Log.e(TAG, "scanLeDevice(" + enable + ") failed: " + e.getMessage());
        }
    }

    /**
     * Connects to the GATT server of the device with this address; the result arrives through the
     * connect / disconnect listeners.
     *
     * @return true if the connection was started
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        if (mGattCallback == null) {
            setBluetoothGattCallback();
        }
        try {
            if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
                Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
                return mBluetoothGatt.connect();
            }
            if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                Log.w(TAG, "Invalid address: " + address);
                return false;
            }
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
            }
            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
            mBluetoothDeviceAddress = address;
            return mBluetoothGatt != null;
        } catch (RuntimeException e) {
            Log.e(TAG, "connect failed: " + e.getMessage());
            return false;
        }
    }

    /** Disconnects; the OnDisconnectListener is told when the link has closed. */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
    }

    /** Stops scanning and releases the GATT connection. */
    public void close() {
        scanLeDevice(false);
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        mBluetoothDeviceAddress = null;
    }

    /** Writes the characteristic's current value to the device. */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Switches notification on or off for the characteristic, locally and (through its Client
     * Characteristic Configuration descriptor, when it has one) on the device.
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        if (!mBluetoothGatt.setCharacteristicNotification(characteristic, enabled)) {
            Log.w(TAG, "setCharacteristicNotification refused for " + characteristic.getUuid());
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            return true;
        }
        boolean indicate = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
                && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
        descriptor.setValue(!enabled ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                : indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return mBluetoothGatt.writeDescriptor(descriptor);
    }

    private void onResult(ScanResult result) {
        if (result == null || result.getDevice() == null || !mScanning) {
            return;
        }
        byte[] record = result.getScanRecord() != null ? result.getScanRecord().getBytes() : null;
        if (mOnLeScanListener != null) {
            mOnLeScanListener.onLeScan(result.getDevice(), result.getRssi(), record);
        }
    }
}
