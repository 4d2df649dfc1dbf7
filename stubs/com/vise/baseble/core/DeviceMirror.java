// Part of the stand-in for ViseBle (com.vise.baseble, no registry serves it; see ViseBle.java): one
// device's GATT connection over android.bluetooth.BluetoothGatt. It connects (with the configured
// timeout and retries), discovers services, and runs writes and notify/indicate switches on the
// channels bound to it, reporting to the channel's IBleCallback; notifications go to the listeners set
// with setNotifyListener.
package com.vise.baseble.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.vise.baseble.ViseBle;
import com.vise.baseble.callback.IBleCallback;
import com.vise.baseble.callback.IConnectCallback;
import com.vise.baseble.common.BleConfig;
import com.vise.baseble.common.ConnectState;
import com.vise.baseble.common.PropertyType;
import com.vise.baseble.exception.BleException;
import com.vise.baseble.exception.ConnectException;
import com.vise.baseble.exception.GattException;
import com.vise.baseble.exception.OtherException;
import com.vise.baseble.exception.TimeoutException;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DeviceMirror {
    /** Client Characteristic Configuration descriptor, written to switch notifications on or off. */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothLeDevice bluetoothLeDevice;
    private final String uniqueSymbol;
    private volatile BluetoothGatt bluetoothGatt;
    private volatile ConnectState connectState = ConnectState.CONNECT_INIT;
    private volatile boolean isActiveDisconnect = false;
    private IConnectCallback connectCallback;
    private int connectRetryCount = 0;
    private int writeRetryCount = 0;
    private byte[] pendingWrite;

    private final Map<String, IBleCallback> bleCallbackMap = new LinkedHashMap<>();
    private final Map<String, IBleCallback> receiveCallbackMap = new LinkedHashMap<>();
    private final Map<String, BluetoothGattChannel> writeInfoMap = new LinkedHashMap<>();
    private final Map<String, BluetoothGattChannel> enableInfoMap = new LinkedHashMap<>();

    private final Runnable connectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            ViseLog.e("connect timeout: " + uniqueSymbol);
            connectFailure(new TimeoutException());
        }
    };

    private final Runnable connectRetryRunnable = new Runnable() {
        @Override
        public void run() {
            doConnect();
        }
    };

    private final Runnable writeTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (writeRetryCount < BleConfig.getInstance().getOperateRetryCount() && pendingWrite != null) {
                writeRetryCount++;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingWrite != null) {
                            write(pendingWrite);
                        }
                    }
                }, BleConfig.getInstance().getOperateRetryInterval());
            } else {
                pendingWrite = null;
                failAll(writeInfoMap, new TimeoutException());
            }
        }
    };

    private final BluetoothGattCallback coreGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            ViseLog.i("onConnectionStateChange status: " + status + ", newState: " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                bluetoothGatt = gatt;
                if (!gatt.discoverServices()) {
                    connectFailure(new OtherException("discoverServices refused"));
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                handler.removeCallbacks(connectTimeoutRunnable);
                if (connectState == ConnectState.CONNECT_PROCESS && !isActiveDisconnect) {
                    // Dropped while connecting: counts as a failed attempt, which may be retried.
                    closeGatt();
                    connectFailure(new ConnectException(gatt, status));
                    return;
                }
                closeGatt();
                ViseBle.getInstance().getDeviceMirrorPool().removeDeviceMirror(DeviceMirror.this);
                IConnectCallback callback = connectCallback;
                if (status == BluetoothGatt.GATT_SUCCESS || isActiveDisconnect) {
                    connectState = ConnectState.CONNECT_DISCONNECT;
                    if (callback != null) {
                        callback.onDisconnect(isActiveDisconnect);
                    }
                } else {
                    connectState = ConnectState.CONNECT_FAILURE;
                    if (callback != null) {
                        callback.onConnectFailure(new ConnectException(gatt, status));
                    }
                }
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                connectState = ConnectState.CONNECT_PROCESS;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            handler.removeCallbacks(connectTimeoutRunnable);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                bluetoothGatt = gatt;
                connectState = ConnectState.CONNECT_SUCCESS;
                connectRetryCount = 0;
                ViseBle.getInstance().getDeviceMirrorPool().addDeviceMirror(DeviceMirror.this);
                if (connectCallback != null) {
                    connectCallback.onConnectSuccess(DeviceMirror.this);
                }
            } else {
                connectFailure(new ConnectException(gatt, status));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            handler.removeCallbacks(writeTimeoutRunnable);
            pendingWrite = null;
            for (Map.Entry<String, BluetoothGattChannel> entry : snapshot(writeInfoMap)) {
                if (sameCharacteristic(entry.getValue(), characteristic)) {
                    IBleCallback callback = callbackOf(entry.getKey());
                    if (callback == null) {
                        continue;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        callback.onSuccess(characteristic.getValue(), entry.getValue(), bluetoothLeDevice);
                    } else {
                        callback.onFailure(new GattException(status));
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onNotify(characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            onNotify(characteristic, value);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            for (Map.Entry<String, BluetoothGattChannel> entry : snapshot(enableInfoMap)) {
                if (sameCharacteristic(entry.getValue(), characteristic)) {
                    IBleCallback callback = callbackOf(entry.getKey());
                    if (callback == null) {
                        continue;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        callback.onSuccess(descriptor.getValue(), entry.getValue(), bluetoothLeDevice);
                    } else {
                        callback.onFailure(new GattException(status));
                    }
                }
            }
        }
    };

    public DeviceMirror(BluetoothLeDevice bluetoothLeDevice) {
        this.bluetoothLeDevice = bluetoothLeDevice;
        this.uniqueSymbol = bluetoothLeDevice.getAddress() + bluetoothLeDevice.getName();
    }

    /**
     * Connects unless a connection is already up or under way; an existing connection is reported
     * as a success at once.
     */
    public synchronized void connect(IConnectCallback connectCallback) {
        if (connectState == ConnectState.CONNECT_SUCCESS && bluetoothGatt != null) {
            this.connectCallback = connectCallback;
            if (connectCallback != null) {
                connectCallback.onConnectSuccess(this);
            }
            return;
        }
        if (connectState == ConnectState.CONNECT_PROCESS) {
            ViseLog.w("already connecting: " + uniqueSymbol);
            return;
        }
        this.connectCallback = connectCallback;
        connectRetryCount = 0;
        doConnect();
    }

    private void doConnect() {
        closeGatt();
        isActiveDisconnect = false;
        connectState = ConnectState.CONNECT_PROCESS;
        handler.removeCallbacks(connectTimeoutRunnable);
        int timeout = BleConfig.getInstance().getConnectTimeout();
        if (timeout > 0) {
            handler.postDelayed(connectTimeoutRunnable, timeout);
        }
        BluetoothDevice device = bluetoothLeDevice.getDevice();
        try {
            BluetoothGatt gatt;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                gatt = device.connectGatt(ViseBle.getInstance().getContext(), false, coreGattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                gatt = device.connectGatt(ViseBle.getInstance().getContext(), false, coreGattCallback);
            }
            if (gatt != null && bluetoothGatt == null) {
                bluetoothGatt = gatt;
            }
        } catch (SecurityException e) {
            handler.removeCallbacks(connectTimeoutRunnable);
            connectFailure(new OtherException("connect not permitted: " + e.getMessage()));
        }
    }

    private void connectFailure(BleException exception) {
        handler.removeCallbacks(connectTimeoutRunnable);
        if (connectState == ConnectState.CONNECT_SUCCESS || connectState == ConnectState.CONNECT_DISCONNECT) {
            return;
        }
        if (!isActiveDisconnect && connectRetryCount < BleConfig.getInstance().getConnectRetryCount()) {
            connectRetryCount++;
            ViseLog.i("connect retry " + connectRetryCount + ": " + uniqueSymbol);
            closeGatt();
            handler.postDelayed(connectRetryRunnable, BleConfig.getInstance().getConnectRetryInterval());
            return;
        }
        connectState = exception instanceof TimeoutException ? ConnectState.CONNECT_TIMEOUT : ConnectState.CONNECT_FAILURE;
        closeGatt();
        if (connectCallback != null) {
            connectCallback.onConnectFailure(exception);
        }
    }

    /**
     * Binds a channel for its property type; the callback gets the results of operations on it
     * (for notify/indicate: the switch result, after which setNotifyListener receives the data).
     */
    public synchronized void bindChannel(IBleCallback bleCallback, BluetoothGattChannel bluetoothGattChannel) {
        if (bluetoothGattChannel == null) {
            return;
        }
        String key = bluetoothGattChannel.getGattInfoKey();
        if (bleCallback != null) {
            bleCallbackMap.put(key, bleCallback);
        }
        // Read channels are kept with their callback only: nothing reads them.
        PropertyType type = bluetoothGattChannel.getPropertyType();
        // The library's DeviceMirror has readData, which reads the bound read channels; this stub
        // has no read operation, so a PROPERTY_READ channel only ever stores its callback.
        if (type == PropertyType.PROPERTY_WRITE) {
            writeInfoMap.put(key, bluetoothGattChannel);
        } else if (type == PropertyType.PROPERTY_NOTIFY || type == PropertyType.PROPERTY_INDICATE) {
            enableInfoMap.put(key, bluetoothGattChannel);
        }
    }

    /** Writes the bytes to every bound write channel; each channel's callback gets the result. */
    public void writeData(byte[] data) {
        if (data == null) {
            return;
        }
        writeRetryCount = 0;
        write(data);
    }

    private void write(byte[] data) {
        if (!checkChannels(writeInfoMap, "write")) {
            return;
        }
        pendingWrite = data;
        handler.removeCallbacks(writeTimeoutRunnable);
        int timeout = BleConfig.getInstance().getOperateTimeout();
        if (timeout > 0) {
            handler.postDelayed(writeTimeoutRunnable, timeout);
        }
        for (Map.Entry<String, BluetoothGattChannel> entry : snapshot(writeInfoMap)) {
            BluetoothGattCharacteristic characteristic = entry.getValue().getCharacteristic();
            if (characteristic == null || bluetoothGatt == null) {
                fail(entry.getKey(), new OtherException("write characteristic not found"));
                continue;
            }
            characteristic.setValue(data);
            if (!bluetoothGatt.writeCharacteristic(characteristic)) {
                fail(entry.getKey(), new OtherException("writeCharacteristic refused"));
            }
        }
    }

    /** Switches notifications (or indications) on for every bound notify/indicate channel. */
    public void registerNotify(boolean isIndication) {
        if (!checkChannels(enableInfoMap, "notify")) {
            return;
        }
        for (Map.Entry<String, BluetoothGattChannel> entry : snapshot(enableInfoMap)) {
            BluetoothGattChannel channel = entry.getValue();
            BluetoothGattCharacteristic characteristic = channel.getCharacteristic();
            if (characteristic == null || bluetoothGatt == null) {
                fail(entry.getKey(), new OtherException("notify characteristic not found"));
                continue;
            }
            if (!bluetoothGatt.setCharacteristicNotification(characteristic, true)) {
                fail(entry.getKey(), new OtherException("setCharacteristicNotification refused"));
                continue;
            }
            byte[] value = isIndication ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
            BluetoothGattDescriptor descriptor = channel.getDescriptor();
            if (descriptor == null) {
                descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            }
            if (descriptor == null) {
                // No configuration descriptor to write: the local switch is all there is.
                IBleCallback callback = callbackOf(entry.getKey());
                if (callback != null) {
                    callback.onSuccess(value, channel, bluetoothLeDevice);
                }
                continue;
            }
            descriptor.setValue(value);
            if (!bluetoothGatt.writeDescriptor(descriptor)) {
                fail(entry.getKey(), new OtherException("writeDescriptor refused"));
            }
        }
    }

    /** Listener for the notifications of the channel with this key (BluetoothGattChannel.getGattInfoKey). */
    public synchronized void setNotifyListener(String key, IBleCallback bleCallback) {
        receiveCallbackMap.put(key, bleCallback);
    }

    private void onNotify(BluetoothGattCharacteristic characteristic, byte[] value) {
        List<Map.Entry<String, IBleCallback>> receivers;
        synchronized (this) {
            receivers = new ArrayList<>(receiveCallbackMap.entrySet());
        }
        for (Map.Entry<String, IBleCallback> receiver : receivers) {
            BluetoothGattChannel channel;
            synchronized (this) {
                channel = enableInfoMap.get(receiver.getKey());
            }
            if (channel != null && sameCharacteristic(channel, characteristic) && receiver.getValue() != null) {
                receiver.getValue().onSuccess(value, channel, bluetoothLeDevice);
            }
        }
    }

    private boolean checkChannels(Map<String, BluetoothGattChannel> channels, String what) {
        synchronized (this) {
            if (!channels.isEmpty()) {
                return true;
            }
        }
        ViseLog.e("no " + what + " channel bound: " + uniqueSymbol);
        return false;
    }

    private static boolean sameCharacteristic(BluetoothGattChannel channel, BluetoothGattCharacteristic characteristic) {
        if (characteristic == null || channel.getCharacteristicUUID() == null
                || !channel.getCharacteristicUUID().equals(characteristic.getUuid())) {
            return false;
        }
        return channel.getServiceUUID() == null || characteristic.getService() == null
                || channel.getServiceUUID().equals(characteristic.getService().getUuid());
    }

    private synchronized List<Map.Entry<String, BluetoothGattChannel>> snapshot(Map<String, BluetoothGattChannel> map) {
        return new ArrayList<>(map.entrySet());
    }

    private synchronized IBleCallback callbackOf(String key) {
        return bleCallbackMap.get(key);
    }

    private void fail(String key, BleException exception) {
        ViseLog.e(exception.getDescription());
        IBleCallback callback = callbackOf(key);
        if (callback != null) {
            callback.onFailure(exception);
        }
    }

    private void failAll(Map<String, BluetoothGattChannel> channels, BleException exception) {
        for (Map.Entry<String, BluetoothGattChannel> entry : snapshot(channels)) {
            fail(entry.getKey(), exception);
        }
    }

    private void closeGatt() {
        BluetoothGatt gatt = bluetoothGatt;
        bluetoothGatt = null;
        if (gatt != null) {
            try {
                gatt.close();
            } catch (RuntimeException e) {
                ViseLog.e("close gatt failed: " + e.getMessage());
            }
        }
    }

    /** Asks the device to disconnect; the connect callback then gets onDisconnect(true). */
    public synchronized void disconnect() {
        isActiveDisconnect = true;
        handler.removeCallbacks(connectTimeoutRunnable);
        handler.removeCallbacks(connectRetryRunnable);
        BluetoothGatt gatt = bluetoothGatt;
        if (gatt != null) {
            gatt.disconnect();
        } else if (connectState == ConnectState.CONNECT_PROCESS) {
            connectState = ConnectState.CONNECT_DISCONNECT;
        }
    }

    /** Closes the GATT without waiting for the device; no callback follows. */
    public synchronized void close() {
        handler.removeCallbacksAndMessages(null);
        closeGatt();
        if (connectState == ConnectState.CONNECT_SUCCESS || connectState == ConnectState.CONNECT_PROCESS) {
            connectState = ConnectState.CONNECT_DISCONNECT;
        }
    }

    /** Disconnects, closes and forgets every bound channel and listener. */
    public synchronized void clear() {
        isActiveDisconnect = true;
        BluetoothGatt gatt = bluetoothGatt;
        if (gatt != null) {
            gatt.disconnect();
        }
        close();
        connectCallback = null;
        bleCallbackMap.clear();
        receiveCallbackMap.clear();
        writeInfoMap.clear();
        enableInfoMap.clear();
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public BluetoothLeDevice getBluetoothLeDevice() {
        return bluetoothLeDevice;
    }

    public ConnectState getConnectState() {
        return connectState;
    }

    public boolean isConnected() {
        return connectState == ConnectState.CONNECT_SUCCESS;
    }

    @Override
    public String toString() {
        return "DeviceMirror{" + bluetoothLeDevice + ", connectState=" + connectState + "}";
    }
}
