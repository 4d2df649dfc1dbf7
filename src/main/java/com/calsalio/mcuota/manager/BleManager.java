/*
 * Connects to one BLE device over GATT and relays connection and data events to the caller. It is
 * a process-wide singleton: init must run first to obtain the adapter and context. connect then
 * starts a chain of callbacks: link up, service discovery, and finally the connected event, which
 * stores the gatt handle. After that, setCharacteristicNotification subscribes to the notify
 * characteristic and caches the write characteristic, and only then can write send data. Write
 * results and incoming notifications are passed to the single registered DeviceResponseObserver,
 * and connection events go to the IConnectCallback given to the most recent connect call.
 */
package com.calsalio.mcuota.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.utils.BleLog;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.hetbleotasdk.callback.IOtaProcedure;
import com.calsalio.mcuota.bean.BleGattConfig;
import com.calsalio.mcuota.callback.DeviceResponseObserver;
import com.calsalio.mcuota.callback.IConnectCallback;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The class implements its own listener interfaces so the GATT callback can call onConnected,
 * onNotify and the rest on itself; each method forwards to the stored listener and drops the event
 * silently when that listener is null.
 */
public class BleManager implements IConnectCallback, DeviceResponseObserver {

    private static final int MSG_CONNECT_TIMEOUT = 0x06;

    /**
     * Created eagerly and the constructor is private, so every caller shares the same gatt,
     * characteristic, listeners and executor.
     */
    private static BleManager ourInstance = new BleManager();

    public static final int DEFAULT_CONN_TIME = 10000;
    /**
     * McuBluetoothDevice uses this as the response time limit for any packet whose own limit is 0.
     */
    public static final int DEFAULT_OPERATE_TIME = 5000;
    private IConnectCallback iConnectCallback;
    private DeviceResponseObserver responseObserver;
    /**
     * A single-thread executor runs the tasks submitted to it one at a time, in submission order;
     * this class never shuts it down.
     */
    private ExecutorService executorService;
    private BluetoothAdapter bluetoothAdapter;
    private Context mContext;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic writeCharacteristic;//BLE GATT设备中的属性特征：Characteristic
    /**
     * Bound to the main looper, so delayed messages posted from GATT binder threads are handled on
     * the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private boolean isConnected = false;
    private int connectTimeout = 10 * 1000;//默认连接等待超时时间
    private int operateTimeout = 5 * 1000;//默认操作等待超时时间

    private BleManager() {
        executorService = Executors.newSingleThreadExecutor();
    }

    public static BleManager getInstance() {
        return ourInstance  ;
    }

    /**
     * Must run before connect, because bluetoothAdapter and mContext are only assigned here and
     * connect dereferences both. enable() only requests power-on, so the adapter may still be off
     * when connect checks it.
     */
    public void init(Context context) {
        this.mContext = context;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
    }

    @Override
    public void onConnected() {
        // Set only after services were discovered successfully, not when the link first comes up,
        // so isConnected() also means bluetoothGatt is usable.
        isConnected = true;
        if (iConnectCallback != null) {
            iConnectCallback.onConnected();
        }
    }

    @Override
    public void onConnectFail(String reason) {
        if (iConnectCallback != null) {
            iConnectCallback.onConnectFail(reason);
        }
    }

    @Override
    public void onDisconnect() {
        isConnected = false;
        if (iConnectCallback != null) {
            iConnectCallback.onDisconnect();
        }
    }

    @Override
    public void onNotify(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
        if (responseObserver != null) {
            responseObserver.onNotify(bluetoothGatt, characteristic);
        }
    }

    @Override
    public void onOperationFail(String reason) {
        if (responseObserver != null) {
            responseObserver.onOperationFail(reason);
        }
    }

    @Override
    public void onOperationSuccess(byte[] value) {
        if (responseObserver != null) {
            responseObserver.onOperationSuccess(value);
        }
    }

    /**
     * Each call replaces the connection listener, so only the latest caller gets events. The
     * returned gatt is live at once, but the bluetoothGatt field is filled only later, in
     * onServicesDiscovered.
     */
    public synchronized BluetoothGatt connect(BluetoothDevice bluetoothDevice, IConnectCallback connectCallback, boolean autoConnect) {
        if (bluetoothDevice == null) {
            throw new NullPointerException("this BluetoothDevice or IConnectCallback is Null!");
        }
        this.iConnectCallback = connectCallback;

        if (!bluetoothAdapter.isEnabled()) {
            onConnectFail("Pls enable bluetooth!");
        }

        if (handler != null) {
            // Posts a delayed connect-timeout message; it is removed either when discovery
            // finishes or when the link drops, whichever comes first.
            Message msg = handler.obtainMessage(MSG_CONNECT_TIMEOUT);
            handler.sendMessageDelayed(msg, connectTimeout);
        }

        return bluetoothDevice.connectGatt(mContext, autoConnect, gattCallback);
    }

    /**
     * Requires a completed connection, since bluetoothGatt is null until discovery succeeds, and
     * in that case it returns false with no error callback. The result is the local enable or
     * disable outcome, but it becomes false if the write characteristic is missing.
     */
    public boolean setCharacteristicNotification(boolean isEnable, BleGattConfig attribute, IOtaProcedure otaProcedure) {
        boolean result = false;
        if (bluetoothGatt != null) {
            BleLog.i("Characteristic set notification value: " + isEnable);
            // The service is looked up with the UUID from getServerCharacteristic, not from a
            // separate service field.
            BluetoothGattService gattService = bluetoothGatt.getService(UUID.fromString(attribute.getServerCharacteristic()));
            if (gattService == null) {
                if (otaProcedure != null) {
                    otaProcedure.onError("Null Server");
                }
                return result;
            }
            BluetoothGattCharacteristic indicateCharacteristic = gattService.getCharacteristic(UUID.fromString(attribute.getNotifyCharacteristic()));
            if (indicateCharacteristic == null) {
                if (otaProcedure != null) {
                    otaProcedure.onError("Null Characteristic");
                }
                return result;
            }
            result = bluetoothGatt.setCharacteristicNotification(indicateCharacteristic, isEnable);
            if (isEnable) {
                // The remote side only starts sending after this descriptor is written. The write
                // completes asynchronously in onDescriptorWrite, and a missing descriptor is
                // skipped without any error.
                BluetoothGattDescriptor descriptor = indicateCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                if (descriptor != null) {
                    if (attribute.isIndication) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    } else {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    }
                    bluetoothGatt.writeDescriptor(descriptor);
                    BleLog.i("Characteristic set notification is Success!");
                }
            }
            // Looked up even when disabling notifications. write() depends on this field, so this
            // method must have run once before any write.
            writeCharacteristic = gattService.getCharacteristic(UUID.fromString(attribute.getWriteCharacteristic()));
            if (writeCharacteristic == null) {
                if (otaProcedure != null) {
                    otaProcedure.onError("Null Write Characteristic");
                }
                return false;
            }
        }
        return result;
    }

    /**
     * A null argument is rejected and the previous observer stays registered; only one observer is
     * held at a time.
     */
    public boolean registerObserver(DeviceResponseObserver reponseObserver) {
        if (reponseObserver != null) {
            this.responseObserver = reponseObserver;
            return true;
        }
        return false;
    }

    public void unRegisterObserver() {
        this.responseObserver = null;
    }

    /**
     * The Android stack calls these methods on its own binder threads, not on the main thread.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BleLog.i("onConnectionStateChange  status: " + status + " ,newState: " + newState + "  ,thread: " + Thread.currentThread().getId());

            if (newState == BluetoothGatt.STATE_CONNECTED) {
                // Connection is reported only after discovery, so the services are known before
                // callers try to look them up.
                gatt.discoverServices();
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                if (handler != null) {
                    handler.removeMessages(MSG_CONNECT_TIMEOUT);
                }
                onDisconnect();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BleLog.i("onServicesDiscovered  status: " + status);
            if (handler != null) {
                handler.removeMessages(MSG_CONNECT_TIMEOUT);
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The handle is stored only on a successful discovery; after a failed discovery it
                // keeps its previous value.
                bluetoothGatt = gatt;
                onConnected();
            } else {
                onConnectFail("Connect Fail");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // On a write callback, the characteristic value is the payload that was just written,
            // so observers get back the bytes they sent.
            byte[] data = characteristic.getValue();
            BleLog.i("onCharacteristicWrite data:" + HexUtil.encodeHexStr(data));
            if (status != BluetoothGatt.GATT_SUCCESS) {
                onOperationFail("write characteristic fail");
            } else {
                onOperationSuccess(data);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            BleLog.i("onCharacteristicChanged data:" + HexUtil.encodeHexStr(characteristic.getValue()));
            onNotify(gatt, characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BleLog.i("onDescriptorWrite  status: " + status + ", data:" + HexUtil.encodeHexStr(descriptor.getValue()));
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // A failed descriptor write is reported as a connection failure, so the connect
                // listener learns that the subscription did not take effect.
                onConnectFail("Write Descriptor Fail!");
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        }
    };

    public boolean isConnected() {
        return isConnected;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     * 向写特征写入数据
     *
     * @param value 要发送的数据
     */
    public void write(final byte[] value) {
        // writeCharacteristic is assigned only inside the bluetoothGatt != null branch of
        // setCharacteristicNotification, so once it is set, bluetoothGatt is non-null as well.
        if (writeCharacteristic == null) {
            onOperationFail("characteristic is null sendCmdToBleDevice fail");
            return;
        }
        writeCharacteristic.setValue(value);
        // A false return means the stack did not start the write and no onCharacteristicWrite will
        // follow, so the failure must be reported here.
        if (!bluetoothGatt.writeCharacteristic(writeCharacteristic)) {
            onOperationFail("write fail");
        }
    }

    /**
     * Only disconnects; the resulting STATE_DISCONNECTED callback clears isConnected through
     * onDisconnect.
     */
    public void release(){
        this.mContext = null;
        if (bluetoothGatt != null){
            bluetoothGatt.disconnect();
        }
    }
}
