/*
 * Keeps a single GATT link to a device and carries writes and notifications over it. connect arms
 * a timeout on the main-thread handler and opens the link; gattCallback starts service discovery
 * on connection, then reports onConnected, or it tears the link down with closeGatt and reports a
 * failure or a disconnect. setCharacteristicNotification has to run after connection, because it
 * stores the write characteristic that write needs. The gattLock and gattBusy pair lets one
 * descriptor or characteristic write be outstanding at a time: each writer waits in waitGattIdle
 * and marks the link busy, and the matching GATT callback or closeGatt clears it through gattIdle.
 */
package com.calsalio.nordicupgrade;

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
import com.calsalio.nordicupgrade.bean.BleGattConfig;
import com.calsalio.nordicupgrade.callback.DeviceReponseObserver;
import com.calsalio.nordicupgrade.callback.IConnectCallback;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GATT link to the device in application mode, used to switch it into DFU mode (buttonless DFU).
 * Connection events reach the IConnectCallback on the main thread; notifications and write results
 * reach the registered observer on the GATT thread. Tasks run one at a time on the single executor
 * and write through {@link #write(byte[])}, which waits for the GATT operation still in flight.
 */
public class BleManager implements IConnectCallback, DeviceReponseObserver {

    /**
     * The what of the delayed message that connect posts. It is removed once services are
     * discovered or the link drops, so handleMessage only sees it when neither happened in time.
     */
    private static final int MSG_CONNECT_TIMEOUT = 0x06;
    /**
     * The standard Client Characteristic Configuration descriptor, used when the config names no
     * descriptor of its own.
     */
    private static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Milliseconds: 10 s from connect until the timeout reports a failure.
     */
    public static final int DEFAULT_CONN_TIME = 10000;
    /**
     * Milliseconds that waitGattIdle waits for the operation in flight before it treats that
     * operation as lost.
     */
    public static final int DEFAULT_OPERATE_TIME = 5000;

    /**
     * Created eagerly. init must run before connect, or bluetoothAdapter is null and connect only
     * reports "Pls enable bluetooth!".
     */
    private static BleManager ourInstance = new BleManager();

    /**
     * Replaced on every connect. It receives what the IConnectCallback methods of this class
     * relay, and it may be null.
     */
    private IConnectCallback iConnectCallback;
    /**
     * Only one observer is held; registering another replaces it.
     */
    private DeviceReponseObserver responseObserver;
    private ExecutorService executorService;
    private BluetoothAdapter bluetoothAdapter;
    private Context mContext;
    /**
     * The current link. Callbacks from any other gatt object are closed and ignored in
     * onConnectionStateChange.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * Set only by setCharacteristicNotification and cleared by closeGatt, so write fails after a
     * reconnect until the notification setup has run again.
     */
    private BluetoothGattCharacteristic writeCharacteristic;

    /**
     * Written from the GATT callback thread and the main thread, and read from any thread through
     * isConnected.
     */
    private volatile boolean isConnected = false;
    private int connectTimeout = DEFAULT_CONN_TIME;
    private int operateTimeout = DEFAULT_OPERATE_TIME;

    /**
     * Android runs one GATT operation at a time; this marks one in flight until its callback.
     */
    private final Object gattLock = new Object();
    /**
     * Guarded by gattLock. It is true from an accepted writeDescriptor or writeCharacteristic
     * until that operation's callback, closeGatt, or the deadline in waitGattIdle.
     */
    private boolean gattBusy = false;

    /**
     * Runs on the main looper, so connect timeouts and the posted results reach the callback on
     * the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CONNECT_TIMEOUT) {
                BleLog.i("connect time out");
                // The link is dropped before the failure is reported, so a later state change from
                // it fails the gatt != bluetoothGatt check and is only closed.
                closeGatt();
                onConnectFail("connect time out");
            }
        }
    };

    private BleManager() {
        // A single thread runs the submitted tasks in order, one at a time, so their writes never
        // overlap.
        executorService = Executors.newSingleThreadExecutor();
    }

    public static BleManager getInstance() {
        return ourInstance;
    }

    public void init(Context context) {
        // Uses the application context so the singleton does not keep an Activity alive.
        this.mContext = context.getApplicationContext();
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // Falls back to the default adapter when the system service is unavailable.
        bluetoothAdapter = bluetoothManager == null ? BluetoothAdapter.getDefaultAdapter() : bluetoothManager.getAdapter();
    }

    @Override
    public void onConnected() {
        // Sets the flag before forwarding, so isConnected already reads true inside the callback;
        // the three link methods below work the same way.
        isConnected = true;
        if (iConnectCallback != null) {
            iConnectCallback.onConnected();
        }
    }

    @Override
    public void onConnectFail(String reason) {
        isConnected = false;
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
        // Forwarded directly on the GATT callback thread without being posted; the same holds for
        // the two operation results below.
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
     * Opens the link; onConnected follows once the services are discovered, onConnectFail when
     * that does not happen within the connect timeout.
     *
     * @return the new GATT, or null when Bluetooth is off
     */
    public synchronized BluetoothGatt connect(BluetoothDevice bluetoothDevice, IConnectCallback connectCallback, boolean autoConnect) {
        if (bluetoothDevice == null) {
            throw new NullPointerException("this BluetoothDevice is Null!");
        }
        // Stored even when the adapter check below fails, so that the posted failure reaches this
        // callback.
        this.iConnectCallback = connectCallback;

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            // Posted, so the failure arrives on the main thread after connect has already returned
            // null.
            postConnectFail("Pls enable bluetooth!");
            return null;
        }
        // Only one link at a time: a previous one is dropped first.
        closeGatt();
        // Re-arms the timeout. With the defaults, onConnectFail("connect time out") follows 10 s
        // later unless services are discovered or the link drops first.
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, connectTimeout);
        // Callbacks arrive in gattCallback, and autoConnect is passed through unchanged.
        bluetoothGatt = bluetoothDevice.connectGatt(mContext, autoConnect, gattCallback);
        return bluetoothGatt;
    }

    /**
     * Switches notification or indication (attribute.isIndication) of the notify characteristic on
     * or off and picks the write characteristic. Missing services or characteristics are reported
     * to otaProcedure.
     *
     * @return whether the notification request was accepted and a write characteristic exists
     */
    public boolean setCharacteristicNotification(boolean isEnable, BleGattConfig attribute, IOtaProcedure otaProcedure) {
        boolean result = false;
        // Before connect or after closeGatt this returns false and reports nothing to
        // otaProcedure.
        if (bluetoothGatt == null) {
            return false;
        }
        BleLog.i("Characteristic set notification value: " + isEnable);
        // getServerCharacteristic holds the service UUID. UUID.fromString throws
        // IllegalArgumentException on a malformed string.
        BluetoothGattService gattService = bluetoothGatt.getService(UUID.fromString(attribute.getServerCharacteristic()));
        if (gattService == null) {
            if (otaProcedure != null) {
                otaProcedure.onError("Null Server");
            }
            return false;
        }
        BluetoothGattCharacteristic notifyCharacteristic = gattService.getCharacteristic(UUID.fromString(attribute.getNotifyCharacteristic()));
        if (notifyCharacteristic == null) {
            if (otaProcedure != null) {
                otaProcedure.onError("Null Characteristic");
            }
            return false;
        }
        // This only enables local delivery. The device starts sending after the descriptor write
        // below.
        result = bluetoothGatt.setCharacteristicNotification(notifyCharacteristic, isEnable);
        String descriptorUuid = attribute.getDescriptorCharacteristic() != null
                ? attribute.getDescriptorCharacteristic() : CLIENT_CHARACTERISTIC_CONFIG;
        BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(UUID.fromString(descriptorUuid));
        // Without the descriptor nothing is written, and result stays what the local call
        // returned.
        if (descriptor != null) {
            if (!isEnable) {
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            } else if (attribute.isIndication) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            } else {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            // Waits for any operation in flight, then marks the link busy so the next write waits
            // for onDescriptorWrite.
            synchronized (gattLock) {
                waitGattIdle();
                if (bluetoothGatt.writeDescriptor(descriptor)) {
                    gattBusy = true;
                    BleLog.i("Characteristic set notification is Success!");
                } else {
                    // A rejected descriptor write makes the result false, but the write
                    // characteristic is still looked up.
                    result = false;
                }
            }
        }
        // Looked up in the same service even when the notification request failed.
        writeCharacteristic = gattService.getCharacteristic(UUID.fromString(attribute.getWriteCharacteristic()));
        if (writeCharacteristic == null) {
            if (otaProcedure != null) {
                otaProcedure.onError("Null Write Characteristic");
            }
            return false;
        }
        return result;
    }

    public boolean registerObserver(DeviceReponseObserver reponseObserver) {
        // A null observer is refused and the current one stays registered.
        if (reponseObserver != null) {
            this.responseObserver = reponseObserver;
            return true;
        }
        return false;
    }

    public void unRegisterObserver() {
        this.responseObserver = null;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Tasks that call write belong on this executor, because write may block for up to
     * operateTimeout.
     */
    public ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     * Writes value to the write characteristic, with response. Waits up to the operate timeout for
     * the GATT operation still in flight (such as the notification descriptor), so it must not be
     * called on the main thread.
     *
     * @return whether the write was started
     */
    public boolean write(final byte[] value) {
        // A quick check before locking, so a missing link fails at once without waiting.
        if (bluetoothGatt == null || writeCharacteristic == null) {
            onOperationFail("characteristic is null sendCmdToBleDevice fail");
            return false;
        }
        synchronized (gattLock) {
            waitGattIdle();
            // Read again after the wait, because closeGatt may have cleared both fields while this
            // thread waited.
            BluetoothGatt gatt = bluetoothGatt;
            BluetoothGattCharacteristic characteristic = writeCharacteristic;
            if (gatt == null || characteristic == null) {
                onOperationFail("characteristic is null sendCmdToBleDevice fail");
                return false;
            }
            characteristic.setValue(value);
            // With a response, the device acknowledges the write, and onCharacteristicWrite then
            // clears gattBusy.
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            // A rejected write produces no callback, so gattBusy is left unset.
            if (!gatt.writeCharacteristic(characteristic)) {
                onOperationFail("write fail");
                return false;
            }
            gattBusy = true;
        }
        BleLog.i("write data:" + HexUtil.encodeHexStr(value));
        return true;
    }

    /**
     * Called with gattLock held.
     */
    private void waitGattIdle() {
        // The deadline is fixed once, so wake-ups do not extend the wait. With 5000 ms, a thread
        // woken after 1200 ms while the link is still busy waits at most 3800 ms more.
        long deadline = System.currentTimeMillis() + operateTimeout;
        while (gattBusy) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                // The callback never came; the operation is taken as lost.
                gattBusy = false;
                break;
            }
            try {
                // wait releases gattLock, which lets gattIdle on the GATT thread enter and wake
                // this thread.
                gattLock.wait(left);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag and returns with gattBusy possibly still true; the
                // caller then issues its operation anyway.
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    private void gattIdle() {
        // notifyAll wakes every waiter, and each rechecks gattBusy under the lock.
        synchronized (gattLock) {
            gattBusy = false;
            gattLock.notifyAll();
        }
    }

    /**
     * Reports nothing to the callbacks; its callers do that. Threads waiting in write wake through
     * gattIdle, find the fields null and fail.
     */
    private void closeGatt() {
        if (bluetoothGatt != null) {
            // disconnect is called before close, and the field is cleared, so later events from
            // this object no longer match bluetoothGatt.
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        writeCharacteristic = null;
        isConnected = false;
        gattIdle();
    }

    private void postConnectFail(final String reason) {
        // Moves the failure onto the main thread, matching the other link events.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onConnectFail(reason);
            }
        });
    }

    /**
     * These callbacks run on a Bluetooth binder thread, not on the main thread.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, int newState) {
            BleLog.i("onConnectionStateChange  status: " + status + " ,newState: " + newState);
            if (gatt != bluetoothGatt) {
                // A link dropped by connect() or the timeout.
                gatt.close();
                return;
            }
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                // The timeout stays armed until onServicesDiscovered runs.
                gatt.discoverServices();
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                // Captured before closeGatt resets the flag. A drop after onConnected is reported
                // as onDisconnect; a drop during discovery is reported as onConnectFail with the
                // status.
                final boolean wasConnected = isConnected;
                handler.removeMessages(MSG_CONNECT_TIMEOUT);
                closeGatt();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (wasConnected) {
                            onDisconnect();
                        } else {
                            onConnectFail("Connect Fail, status " + status);
                        }
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, final int status) {
            BleLog.i("onServicesDiscovered  status: " + status);
            handler.removeMessages(MSG_CONNECT_TIMEOUT);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Set here so isConnected is already true before the posted onConnected runs.
                isConnected = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onConnected();
                    }
                });
            } else {
                // On failed discovery the link is closed and the failure is posted to the main
                // thread.
                closeGatt();
                postConnectFail("Connect Fail");
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Cleared before the observer runs, so a write issued from the observer does not wait
            // on its own finished operation.
            gattIdle();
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
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Clears the busy mark set in setCharacteristicNotification.
            gattIdle();
            BleLog.i("onDescriptorWrite  status: " + status);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // A failed descriptor write is reported as a connect failure, but the link itself
                // stays open.
                postConnectFail("Write Descriptor Fail!");
            }
        }
    };
}
