/*
 * Central-role BLE manager shared through one lazily created instance. Scanning is delegated to
 * PeriodScanCallback, and each connect creates a GattConnection that is its own
 * BluetoothGattCallback, with its own timeout and connect callback. The newest connection is the
 * current one; its gatt, the channel chosen with withUUIDString and the state field drive the
 * channel read, write and notify methods. GATT results are posted to the main thread, and dispatch
 * routes them to the CallbackWrapper entries whose tag is the same attribute object and whose
 * DataType matches. Call init before connecting, and select a channel only after onConnectSuccess.
 */
package com.calsalio.bluetoothbase;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.callback.IConnectCallback;
import com.calsalio.bluetoothbase.callback.scan.PeriodScanCallback;
import com.calsalio.bluetoothbase.common.BleExceptionCode;
import com.calsalio.bluetoothbase.common.CallbackWrapper;
import com.calsalio.bluetoothbase.common.DataType;
import com.calsalio.bluetoothbase.common.State;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.exception.OtherException;
import com.calsalio.bluetoothbase.exception.TimeoutException;
import com.calsalio.bluetoothbase.model.BluetoothLeDevice;
import com.calsalio.bluetoothbase.utils.BleLog;
import com.calsalio.bluetoothbase.utils.BleUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>描述：BLE中心设备操作入口（单例）</p>
 * 1.扫描：{@link #startScan(PeriodScanCallback)}、按 MAC 扫描并连接 {@link #connectByMac(String, boolean, IConnectCallback)}<br>
 * 2.连接：每次连接有自己的 GATT 回调和连接超时，连接成功指服务已发现<br>
 * 3.读写通知：通过 {@link #withUUIDString(String, String, String)} 选定通道后操作（带操作超时），
 * 或由调用方传入 gatt、特征值和 {@link CallbackWrapper}（管道方式，超时由调用方处理）<br>
 * 所有 GATT 事件都切换到主线程分发。
 */
public class ViseBluetooth {

    /**
     * Defaults in milliseconds. The connect and operate timeouts go straight to
     * Handler.postDelayed; the scan timeout goes to PeriodScanCallback.setScanTimeout.
     */
    public static final int DEFAULT_SCAN_TIME = 20000;
    public static final int DEFAULT_CONN_TIME = 10000;
    public static final int DEFAULT_OPERATE_TIME = 5000;
    /**
     * UUID of the Bluetooth Client Characteristic Configuration descriptor, used as the fallback
     * descriptor in enableCharacteristicNotification.
     */
    private static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile ViseBluetooth instance;

    /**
     * Null until init runs; connect passes it to connectGatt.
     */
    private Context context;
    /**
     * Stays null when BluetoothManager is unavailable; getAdapter then falls back to the default
     * adapter.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * All timeouts, GATT events and callback deliveries are posted here, so result callbacks run
     * on the main thread in posting order.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 未结束的连接（连接中或已连接）
     */
    private final List<GattConnection> connections = new CopyOnWriteArrayList<>();
    /**
     * 按 tag 与 type 接收 GATT 事件的回调
     */
    private final List<CallbackWrapper> callbacks = new CopyOnWriteArrayList<>();

    /**
     * 最近一次发起的连接，withUUIDString 及其后的读写通知作用于它
     */
    private GattConnection currentConnection;
    /**
     * The current connection's gatt. It is set as soon as connectGatt returns, before services are
     * known, and reset by close, release and clear.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * The selected channel is valid only for bluetoothGatt; connect and the teardown methods null
     * all three, so a new gatt never uses old attribute objects.
     */
    private BluetoothGattService service;
    private BluetoothGattCharacteristic characteristic;
    private BluetoothGattDescriptor descriptor;
    /**
     * At most one MAC scan runs; the field is nulled when that scan finds its device, times out,
     * fails or is stopped.
     */
    private PeriodScanCallback macScanCallback;

    /**
     * getState and startLeScan read this without the lock, hence volatile. Connection events
     * change it only for the current connection.
     */
    private volatile State state = State.DISCONNECT;
    private int scanTimeout = DEFAULT_SCAN_TIME;
    private int connectTimeout = DEFAULT_CONN_TIME;
    private int operateTimeout = DEFAULT_OPERATE_TIME;

    /**
     * The unsynchronized read keeps later calls lock-free, and the second check inside the lock
     * stops two threads from both creating an instance.
     */
    public static ViseBluetooth getInstance() {
        if (instance == null) {
            synchronized (ViseBluetooth.class) {
                if (instance == null) {
                    instance = new ViseBluetooth();
                }
            }
        }
        return instance;
    }

    private ViseBluetooth() {
    }

    public void init(Context context) {
        // Stores the application context rather than the caller's.
        this.context = context.getApplicationContext();
        BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
    }

    private BluetoothAdapter getAdapter() {
        // Falls back when init was never called or found no manager; the result can still be null
        // on a device without Bluetooth.
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return bluetoothAdapter;
    }

    /*==================scan========================*/

    /**
     * 开始系统BLE扫描
     *
     * @return 扫描是否已开始
     */
    public boolean startLeScan(BluetoothAdapter.LeScanCallback leScanCallback) {
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null || leScanCallback == null) {
            return false;
        }
        boolean started = adapter.startLeScan(leScanCallback);
        // A scan started during a connection leaves CONNECT_PROCESS or CONNECT_SUCCESS in place,
        // so state keeps reporting the connection.
        if (started && state != State.CONNECT_PROCESS && state != State.CONNECT_SUCCESS) {
            state = State.SCAN_PROCESS;
        }
        return started;
    }

    public void stopLeScan(BluetoothAdapter.LeScanCallback leScanCallback) {
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null || leScanCallback == null) {
            return;
        }
        adapter.stopLeScan(leScanCallback);
    }

    /**
     * 按当前扫描超时时间开始扫描，超时后回调 {@link PeriodScanCallback#scanTimeout()}
     */
    public void startScan(PeriodScanCallback periodScanCallback) {
        if (periodScanCallback == null) {
            throw new IllegalArgumentException("this PeriodScanCallback is Null!");
        }
        // Binds the callback to this instance and applies the scan timeout in force at call time;
        // a later setScanTimeout affects only later scans.
        periodScanCallback.setViseBluetooth(this).setScanTimeout(scanTimeout).setScan(true).scan();
    }

    /**
     * 停止扫描并取消扫描超时
     */
    public void stopScan(PeriodScanCallback periodScanCallback) {
        if (periodScanCallback == null) {
            throw new IllegalArgumentException("this PeriodScanCallback is Null!");
        }
        periodScanCallback.setViseBluetooth(this).removeHandlerMsg().setScan(false).scan();
    }

    /*==================connect========================*/

    /**
     * 连接设备；服务发现完成才算连接成功，超过连接超时时间回调 {@link TimeoutException}
     */
    public synchronized BluetoothGatt connect(BluetoothDevice bluetoothDevice, boolean autoConnect, IConnectCallback connectCallback) {
        if (bluetoothDevice == null || connectCallback == null) {
            throw new NullPointerException("this BluetoothDevice or IConnectCallback is Null!");
        }
        // Each attempt gets its own GattConnection. Earlier ones stay in connections and keep
        // reporting to their own callbacks, but only the newest one updates bluetoothGatt and
        // state.
        GattConnection connection = new GattConnection(bluetoothDevice, autoConnect, connectCallback);
        currentConnection = connection;
        connections.add(connection);
        // The channel belonged to the previous gatt, so it is cleared and must be chosen again
        // after this connection succeeds.
        service = null;
        characteristic = null;
        descriptor = null;
        state = State.CONNECT_PROCESS;
        // Posted before connectGatt. Unless onServicesDiscovered succeeds within connectTimeout
        // (10000 ms by default), the connection fails with CONNECT_TIMEOUT.
        handler.postDelayed(connection.timeoutRunnable, connectTimeout);
        BluetoothGatt gatt;
        // From Android M the LE transport is requested explicitly, so a dual-mode device is
        // reached over BLE rather than classic Bluetooth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gatt = bluetoothDevice.connectGatt(context, autoConnect, connection, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = bluetoothDevice.connectGatt(context, autoConnect, connection);
        }
        // Stored for the timeout and teardown paths; the GATT callbacks use the gatt they are
        // given.
        connection.gatt = gatt;
        bluetoothGatt = gatt;
        // connectGatt returned null. The failure is posted, so the callback runs after connect
        // returns and outside this lock, and it also cancels the pending timeout.
        if (gatt == null) {
            final GattConnection failed = connection;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    failed.onConnectFailure(null, new OtherException("connect gatt fail"), State.CONNECT_FAILURE);
                }
            });
        }
        return gatt;
    }

    /**
     * 扫描指定 MAC 地址的设备，发现后停止扫描并连接；扫描超时未发现时回调 {@link TimeoutException}
     */
    public synchronized void connectByMac(String mac, final boolean autoConnect, final IConnectCallback connectCallback) {
        if (mac == null || connectCallback == null) {
            throw new NullPointerException("this mac or IConnectCallback is Null!");
        }
        // Starting a new MAC scan stops the previous one without telling its connect callback
        // anything.
        stopConnectByMac();
        String validMac = BleUtil.convertValidMac(mac);
        // If convertValidMac cannot normalise the input, the raw string is compared; matching is
        // case-insensitive either way.
        final String targetMac = validMac != null ? validMac : mac;
        macScanCallback = new PeriodScanCallback() {
            // A device can be reported more than once before the scan stops; this flag lets only
            // the first match connect.
            private boolean found = false;

            @Override
            public void onDeviceFound(final BluetoothLeDevice bluetoothLeDevice) {
                if (found || bluetoothLeDevice == null || !targetMac.equalsIgnoreCase(bluetoothLeDevice.getAddress())) {
                    return;
                }
                found = true;
                // Cancels this scan's own timeout and stops it, so scanTimeout cannot follow a
                // found device.
                removeHandlerMsg().setScan(false).scan();
                synchronized (ViseBluetooth.this) {
                    // Clears the field only if it still refers to this scan, so a newer
                    // connectByMac started in the meantime is not lost.
                    if (macScanCallback == this) {
                        macScanCallback = null;
                    }
                }
                // connect runs later on the main thread rather than inside the scan callback, and
                // it takes the instance lock itself.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        connect(bluetoothLeDevice.getDevice(), autoConnect, connectCallback);
                    }
                });
            }

            @Override
            public void scanTimeout() {
                synchronized (ViseBluetooth.this) {
                    if (macScanCallback == this) {
                        macScanCallback = null;
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The failure carries the address that was searched for.
                        connectCallback.onConnectFailure(new TimeoutException().setDescription("scan timeout, device not found: " + targetMac));
                    }
                });
            }

            @Override
            public void onScanFail(final String msg) {
                synchronized (ViseBluetooth.this) {
                    if (macScanCallback == this) {
                        macScanCallback = null;
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Scan errors are passed on as OtherException with the scan's own message.
                        connectCallback.onConnectFailure(new OtherException(msg));
                    }
                });
            }
        };
        macScanCallback.setViseBluetooth(this).setScanTimeout(scanTimeout).setScan(true).scan();
    }

    /**
     * 停止按 MAC 地址的扫描（不影响已发起的连接）
     */
    public synchronized void stopConnectByMac() {
        if (macScanCallback != null) {
            PeriodScanCallback callback = macScanCallback;
            // Nulled before stopping, so the stopped scan's own callbacks do not see themselves as
            // the current scan.
            macScanCallback = null;
            callback.setViseBluetooth(this).removeHandlerMsg().setScan(false).scan();
        }
    }

    /**
     * 断开当前连接，断开结果经连接回调的 onDisconnect 返回
     */
    public synchronized void disconnect() {
        if (bluetoothGatt != null) {
            // Acts on the current gatt only. The outcome arrives through onConnectionStateChange,
            // which reports onDisconnect after success or, without autoConnect, a connect failure
            // while still connecting.
            bluetoothGatt.disconnect();
        }
    }

    /**
     * 关闭当前连接的 gatt，之后不再收到它的任何回调
     */
    public synchronized void close() {
        if (currentConnection != null) {
            // GattConnection.close marks the connection finished, so events already posted for it
            // are dropped and no onDisconnect follows; currentConnection itself stays set.
            currentConnection.close();
        } else if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        bluetoothGatt = null;
        service = null;
        characteristic = null;
        descriptor = null;
        state = State.DISCONNECT;
    }

    /**
     * 释放当前连接资源：停止按 MAC 扫描，中止仍在进行中的连接，清除当前通道。
     * 已建立的连接由调用方断开，它的断开事件仍会送到原连接回调。
     */
    public synchronized void release() {
        stopConnectByMac();
        GattConnection connection = currentConnection;
        // Only an attempt that has not yet succeeded is aborted. It is closed right after
        // disconnect, so its callback gets no failure either.
        if (connection != null && !connection.connected) {
            if (connection.gatt != null) {
                connection.gatt.disconnect();
            }
            connection.close();
        }
        // Once currentConnection is dropped, a connection that is still open keeps its own
        // callback but no longer updates state or bluetoothGatt.
        currentConnection = null;
        bluetoothGatt = null;
        service = null;
        characteristic = null;
        descriptor = null;
        state = State.DISCONNECT;
    }

    /**
     * 清除全部：停止按 MAC 扫描，断开并关闭所有连接（不再回调），移除所有数据回调和操作超时
     */
    public synchronized void clear() {
        stopConnectByMac();
        // CopyOnWriteArrayList iterates a snapshot, so close may remove each entry from
        // connections during the loop.
        for (GattConnection connection : connections) {
            if (connection.gatt != null) {
                connection.gatt.disconnect();
            }
            connection.close();
        }
        connections.clear();
        // Pending operation timeouts are taken off the handler; callbacks of operations still
        // pending get neither a result nor a failure.
        for (CallbackWrapper wrapper : callbacks) {
            if (wrapper instanceof OnceCallbackWrapper) {
                handler.removeCallbacks(((OnceCallbackWrapper) wrapper).timeoutRunnable);
            }
        }
        callbacks.clear();
        currentConnection = null;
        bluetoothGatt = null;
        service = null;
        characteristic = null;
        descriptor = null;
        state = State.DISCONNECT;
    }

    /**
     * 蓝牙已关闭：连接中的报连接失败，已连接的报断开
     */
    public void onBluetoothDisabled() {
        for (final GattConnection connection : connections) {
            // The connected flag is read when the posted task runs, not now; finished connections
            // ignore both calls.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (connection.connected) {
                        // For an autoConnect connection, onDisconnected leaves it open and listed,
                        // so it can still reconnect.
                        connection.onDisconnected(connection.gatt);
                    } else {
                        connection.onConnectFailure(connection.gatt, new OtherException("bluetooth is disabled"), State.CONNECT_FAILURE);
                    }
                }
            });
        }
    }

    /*==================channel========================*/

    /**
     * 选定当前连接上的服务、特征值和描述符（descriptor 为 null 表示不使用描述符），后续读写通知作用于该通道
     */
    public synchronized ViseBluetooth withUUIDString(String serviceUUID, String characteristicUUID, String descriptorUUID) {
        // Cleared first, so a lookup that fails at any level leaves nulls rather than the previous
        // channel, and the channel methods then report "this characteristic is null!".
        service = null;
        characteristic = null;
        descriptor = null;
        if (bluetoothGatt != null && serviceUUID != null) {
            // getService returns null until services are discovered, so this only finds something
            // after onConnectSuccess. A malformed UUID string makes UUID.fromString throw
            // IllegalArgumentException.
            service = bluetoothGatt.getService(UUID.fromString(serviceUUID));
        }
        // Each level is looked up only when the one above it was found; for example, an unknown
        // service leaves characteristic and descriptor null.
        if (service != null && characteristicUUID != null) {
            characteristic = service.getCharacteristic(UUID.fromString(characteristicUUID));
        }
        if (characteristic != null && descriptorUUID != null) {
            descriptor = characteristic.getDescriptor(UUID.fromString(descriptorUUID));
        }
        return this;
    }

    /*==================operate on the current channel========================*/

    /**
     * 写当前特征值，写成功回传该特征值
     */
    public boolean writeCharacteristic(byte[] data, final IBleCallback<BluetoothGattCharacteristic> bleCallback) {
        if (bleCallback == null) {
            throw new IllegalArgumentException("this IBleCallback is Null!");
        }
        final BluetoothGatt gatt;
        final BluetoothGattCharacteristic writeCharacteristic;
        // The current gatt and characteristic are copied under the lock and used outside it, so a
        // concurrent withUUIDString cannot swap them mid-call.
        synchronized (this) {
            gatt = bluetoothGatt;
            writeCharacteristic = characteristic;
        }
        if (gatt == null || writeCharacteristic == null) {
            // Early failures are reported synchronously on the caller's thread, while GATT results
            // come later on the main thread.
            bleCallback.onFailure(new OtherException("this characteristic is null!"));
            return false;
        }
        // Registered before the write is issued, so even a quick response finds its wrapper. It is
        // keyed by this characteristic object and DataType.OUT, and it times out after
        // operateTimeout.
        OnceCallbackWrapper wrapper = addOnceCallback(writeCharacteristic, DataType.OUT, new IBleCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] value, int status) {
                // Success reports the characteristic, not the echoed bytes.
                bleCallback.onSuccess(writeCharacteristic, status);
            }

            @Override
            public void onFailure(BleException exception) {
                bleCallback.onFailure(exception);
            }
        });
        // The value is stored on the shared characteristic object, which the write then sends.
        writeCharacteristic.setValue(data);
        BleLog.i("write characteristic " + writeCharacteristic.getUuid() + " data:" + HexUtil.encodeHexStr(data));
        if (!gatt.writeCharacteristic(writeCharacteristic)) {
            // Taking the wrapper and its timeout back first means the failure below is the only
            // one reported.
            cancelOnceCallback(wrapper);
            bleCallback.onFailure(new OtherException("write characteristic fail"));
            return false;
        }
        return true;
    }

    /**
     * 读当前特征值，成功回传读到的数据
     */
    public boolean readCharacteristic(IBleCallback<byte[]> bleCallback) {
        if (bleCallback == null) {
            throw new IllegalArgumentException("this IBleCallback is Null!");
        }
        final BluetoothGatt gatt;
        final BluetoothGattCharacteristic readCharacteristic;
        synchronized (this) {
            gatt = bluetoothGatt;
            readCharacteristic = characteristic;
        }
        if (gatt == null || readCharacteristic == null) {
            bleCallback.onFailure(new OtherException("this characteristic is null!"));
            return false;
        }
        // Keyed as DataType.READ, which both onCharacteristicRead overloads dispatch.
        OnceCallbackWrapper wrapper = addOnceCallback(readCharacteristic, DataType.READ, bleCallback);
        if (!gatt.readCharacteristic(readCharacteristic)) {
            cancelOnceCallback(wrapper);
            bleCallback.onFailure(new OtherException("read characteristic fail"));
            return false;
        }
        return true;
    }

    /**
     * 打开当前特征值的通知（或指示）：写它的描述符（未选定时用 0x2902），
     * 描述符写成功回传写入的值；设备上报的数据通过 {@link #addDataCallBack} 接收
     */
    public boolean enableCharacteristicNotification(IBleCallback<byte[]> bleCallback, boolean isIndication) {
        if (bleCallback == null) {
            throw new IllegalArgumentException("this IBleCallback is Null!");
        }
        final BluetoothGatt gatt;
        final BluetoothGattCharacteristic notifyCharacteristic;
        BluetoothGattDescriptor notifyDescriptor;
        synchronized (this) {
            gatt = bluetoothGatt;
            notifyCharacteristic = characteristic;
            notifyDescriptor = descriptor;
        }
        if (gatt == null || notifyCharacteristic == null) {
            bleCallback.onFailure(new OtherException("this characteristic is null!"));
            return false;
        }
        if (notifyDescriptor == null) {
            notifyDescriptor = notifyCharacteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
        }
        // setCharacteristicNotification only enables delivery on this side; the descriptor write
        // below is what asks the device to start sending.
        if (!gatt.setCharacteristicNotification(notifyCharacteristic, true)) {
            bleCallback.onFailure(new OtherException("set characteristic notification fail"));
            return false;
        }
        if (notifyDescriptor == null) {
            bleCallback.onFailure(new OtherException("this descriptor is null!"));
            return false;
        }
        // Keyed by the descriptor and DataType.OUT, which is how onDescriptorWrite dispatches; the
        // written descriptor value is echoed to onSuccess.
        OnceCallbackWrapper wrapper = addOnceCallback(notifyDescriptor, DataType.OUT, bleCallback);
        // With indications the device waits for an acknowledgement of each value; with
        // notifications it does not.
        notifyDescriptor.setValue(isIndication ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(notifyDescriptor)) {
            cancelOnceCallback(wrapper);
            bleCallback.onFailure(new OtherException("write descriptor fail"));
            return false;
        }
        return true;
    }

    /**
     * 接收该特征值上报的数据（直到 {@link #clear()}）；同一特征值与回调只登记一次
     */
    public void addDataCallBack(BluetoothGattCharacteristic characteristic, IBleCallback<byte[]> bleCallback) {
        if (characteristic == null || bleCallback == null) {
            return;
        }
        // Tags are compared by reference, so the characteristic must be the same object this gatt
        // reports events for, that is, one taken from its services.
        for (CallbackWrapper wrapper : callbacks) {
            if (wrapper.getType() == DataType.IN && wrapper.getTag() == characteristic && wrapper.getCallback() == bleCallback) {
                return;
            }
        }
        // dispatch never removes a plain wrapper, so it receives every onCharacteristicChanged for
        // that characteristic.
        CallbackWrapper wrapper = new CallbackWrapper();
        wrapper.setCallback(bleCallback);
        wrapper.setTag(characteristic);
        wrapper.setType(DataType.IN);
        callbacks.add(wrapper);
    }

    /*==================operate with a caller's gatt and key========================*/

    /**
     * 登记回调：key 的 tag 为特征值或描述符，type 为要接收的数据方向，回传 byte[]
     */
    public void addCallBack(CallbackWrapper key) {
        // Plain wrappers stay listed until removeCallback or clear, and they get no timeout.
        if (key != null && !callbacks.contains(key)) {
            callbacks.add(key);
        }
    }

    public void removeCallback(CallbackWrapper key) {
        if (key != null) {
            callbacks.remove(key);
        }
    }

    /**
     * 写特征值，结果送到 key（登记为写回调）
     *
     * @return 写请求是否已发出
     */
    public boolean writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data, CallbackWrapper key) {
        if (gatt == null || characteristic == null) {
            return false;
        }
        // key is listed before the write and stays listed even when the write is not sent; this
        // path has no timeout.
        addCallBack(key);
        characteristic.setValue(data);
        BleLog.i("write characteristic " + characteristic.getUuid() + " data:" + HexUtil.encodeHexStr(data));
        return gatt.writeCharacteristic(characteristic);
    }

    /**
     * 读特征值，结果送到 key
     *
     * @return 读请求是否已发出
     */
    public boolean readCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, CallbackWrapper key) {
        if (gatt == null || characteristic == null) {
            return false;
        }
        addCallBack(key);
        // To receive the result, key must be typed DataType.READ and have this characteristic
        // object as its tag.
        return gatt.readCharacteristic(characteristic);
    }

    /**
     * 打开特征值通知（或指示）并写描述符，描述符写入结果送到 key
     *
     * @return 描述符写请求是否已发出
     */
    public boolean enableCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                                    BluetoothGattDescriptor descriptor, CallbackWrapper key, boolean isIndication) {
        if (gatt == null || characteristic == null || descriptor == null) {
            return false;
        }
        // key is added only after notifications are enabled locally, so a false return here leaves
        // the callback list unchanged.
        if (!gatt.setCharacteristicNotification(characteristic, true)) {
            return false;
        }
        addCallBack(key);
        descriptor.setValue(isIndication ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }

    /*==================get/set========================*/

    public synchronized BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public synchronized BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public State getState() {
        return state;
    }

    public ViseBluetooth setState(State state) {
        // Overrides the tracked state directly; later connection events may overwrite it.
        this.state = state;
        return this;
    }

    /**
     * Takes effect for scans started afterwards, including connectByMac.
     */
    public ViseBluetooth setScanTimeout(int scanTimeout) {
        this.scanTimeout = scanTimeout;
        return this;
    }

    /**
     * connect reads this when posting its timeout, so the new value affects only later connects.
     */
    public ViseBluetooth setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    /*==================dispatch========================*/

    private OnceCallbackWrapper addOnceCallback(Object tag, DataType type, final IBleCallback<byte[]> callback) {
        final OnceCallbackWrapper wrapper = new OnceCallbackWrapper();
        wrapper.setTag(tag);
        wrapper.setType(type);
        wrapper.setCallback(callback);
        // callbacks.remove returns true only if dispatch has not already taken this wrapper, so a
        // result and a timeout never both reach the callback. With the default 5000 ms, a reply
        // arriving after 5 s is dropped.
        wrapper.timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (callbacks.remove(wrapper)) {
                    callback.onFailure(new TimeoutException());
                }
            }
        };
        // Listed before the timeout is posted; the caller issues the GATT request only after this
        // returns.
        callbacks.add(wrapper);
        handler.postDelayed(wrapper.timeoutRunnable, operateTimeout);
        return wrapper;
    }

    private void cancelOnceCallback(OnceCallbackWrapper wrapper) {
        // Removes both the listing and the timeout, so neither a result nor a timeout reaches the
        // callback afterwards.
        callbacks.remove(wrapper);
        handler.removeCallbacks(wrapper.timeoutRunnable);
    }

    /**
     * 把 GATT 事件送到 tag 为该属性、type 相同的回调：一次性回调只送最早登记的一个，常驻回调全部送达
     */
    private void dispatch(final Object attribute, final DataType type, final byte[] value, final int status) {
        // Runs on the main thread after GATT events already posted, and scans the list as it is at
        // that point, not as it was when the event arrived.
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnceCallbackWrapper once = null;
                List<CallbackWrapper> targets = new ArrayList<>();
                for (CallbackWrapper wrapper : callbacks) {
                    // The tag match is by identity: the wrapper must hold the very attribute
                    // object the event carries.
                    if (wrapper.getType() != type || wrapper.getTag() != attribute || wrapper.getCallback() == null) {
                        continue;
                    }
                    // Only the earliest listed one-shot wrapper is served, so two writes queued on
                    // one characteristic receive the first and second responses in turn.
                    if (wrapper instanceof OnceCallbackWrapper) {
                        if (once == null) {
                            once = (OnceCallbackWrapper) wrapper;
                        }
                    } else {
                        targets.add(wrapper);
                    }
                }
                if (once != null) {
                    // Removed and its timeout cancelled before delivery, so the timeout cannot
                    // fire as well.
                    cancelOnceCallback(once);
                    // One-shot callers are answered before the standing listeners.
                    targets.add(0, once);
                }
                for (CallbackWrapper wrapper : targets) {
                    deliver(wrapper.getCallback(), value, status);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void deliver(IBleCallback callback, byte[] value, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Each callback gets its own clone, so a receiver that changes the array does not
            // affect another.
            callback.onSuccess(value == null ? null : value.clone(), status);
        } else {
            // Any status other than GATT_SUCCESS becomes a GATT_ERR exception carrying that status
            // in its message.
            callback.onFailure(new BleException(BleExceptionCode.GATT_ERR, "gatt operation fail, status: " + status));
        }
    }

    /**
     * Taken when the event arrives, because the characteristic object is shared and its value can
     * change before the posted dispatch runs.
     */
    private static byte[] copy(byte[] value) {
        return value == null ? null : value.clone();
    }

    /**
     * 一次性回调：收到一次结果或超时后移除
     */
    private static class OnceCallbackWrapper extends CallbackWrapper {
        /**
         * Set by addOnceCallback; cancelOnceCallback and clear take it off the handler.
         */
        Runnable timeoutRunnable;
    }

    /**
     * 一次连接：自己的 GATT 回调、连接超时和连接回调
     */
    private class GattConnection extends BluetoothGattCallback {
        /**
         * onDisconnect reports this device's address.
         */
        final BluetoothDevice device;
        final boolean autoConnect;
        final IConnectCallback connectCallback;
        /**
         * Assigned by connect after connectGatt returns; null when that call failed.
         */
        BluetoothGatt gatt;
        /**
         * 已回调连接成功
         */
        boolean connected = false;
        /**
         * 已结束（连接失败、断开或被关闭），不再回调
         */
        boolean finished = false;
        /**
         * Checks the flags again because it may run just after a success or failure was handled.
         */
        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (!connected && !finished) {
                    onConnectFailure(gatt, new TimeoutException(), State.CONNECT_TIMEOUT);
                }
            }
        };

        GattConnection(BluetoothDevice device, boolean autoConnect, IConnectCallback connectCallback) {
            this.device = device;
            this.autoConnect = autoConnect;
            this.connectCallback = connectCallback;
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            // Logged on the calling thread; everything else is posted so it runs on the main
            // thread, in order with the timeout.
            BleLog.i("onConnectionStateChange  status: " + status + " ,newState: " + newState + "  ,thread: " + Thread.currentThread().getId());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A closed or failed connection ignores late events.
                    if (finished) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // A link alone is not yet a success: a good status starts service
                        // discovery, and onServicesDiscovered decides.
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            onConnectFailure(gatt, new BleException(BleExceptionCode.CONNECT_ERR, "connect fail, gatt status: " + status), State.CONNECT_FAILURE);
                        } else if (!gatt.discoverServices()) {
                            onConnectFailure(gatt, new BleException(BleExceptionCode.CONNECT_ERR, "discover services fail"), State.CONNECT_FAILURE);
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // A drop after success is a disconnect. Before success, an attempt without
                        // autoConnect fails at once; with autoConnect the drop is ignored and the
                        // system keeps trying until connectTimeout ends the attempt.
                        if (connected) {
                            onDisconnected(gatt);
                        } else if (!autoConnect) {
                            onConnectFailure(gatt, new BleException(BleExceptionCode.CONNECT_ERR, "connect fail, gatt status: " + status), State.CONNECT_FAILURE);
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            BleLog.i("onServicesDiscovered  status: " + status);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // connected also drops repeat discovery results once success has been
                    // reported.
                    if (finished || connected) {
                        return;
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        onConnectFailure(gatt, new BleException(BleExceptionCode.CONNECT_ERR, "discover services fail, gatt status: " + status), State.CONNECT_FAILURE);
                        return;
                    }
                    connected = true;
                    handler.removeCallbacks(timeoutRunnable);
                    synchronized (ViseBluetooth.this) {
                        // Only the current connection updates the shared gatt and state; an older
                        // connection still reports success to its own callback.
                        if (currentConnection == GattConnection.this) {
                            bluetoothGatt = gatt;
                            state = State.CONNECT_SUCCESS;
                        }
                    }
                    connectCallback.onConnectSuccess(gatt, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Writes are keyed DataType.OUT, matching writeCharacteristic's one-shot wrapper and
            // any caller key of that type.
            dispatch(characteristic, DataType.OUT, copy(characteristic.getValue()), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            dispatch(characteristic, DataType.READ, copy(characteristic.getValue()), status);
        }

        /**
         * Newer platforms pass the read value directly; both overloads route to DataType.READ.
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            dispatch(characteristic, DataType.READ, copy(value), status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications carry no status, so GATT_SUCCESS is passed to reach onSuccess.
            dispatch(characteristic, DataType.IN, copy(characteristic.getValue()), BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            dispatch(characteristic, DataType.IN, copy(value), BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BleLog.i("onDescriptorWrite  status: " + status + ", data:" + HexUtil.encodeHexStr(descriptor.getValue()));
            // Descriptor writes share DataType.OUT with characteristic writes; the tag tells them
            // apart.
            dispatch(descriptor, DataType.OUT, copy(descriptor.getValue()), status);
        }

        /**
         * 连接失败：关闭 gatt 并回调失败
         */
        void onConnectFailure(BluetoothGatt gatt, BleException exception, State failState) {
            // The first of timeout, link failure or discovery failure wins; later calls return
            // here.
            if (finished || connected) {
                return;
            }
            finished = true;
            handler.removeCallbacks(timeoutRunnable);
            connections.remove(this);
            // The timeout and null-gatt paths pass this.gatt or null; event paths pass the gatt
            // they received.
            BluetoothGatt target = gatt != null ? gatt : this.gatt;
            if (target != null) {
                // Closed as well as disconnected, so no more events for this attempt arrive.
                target.disconnect();
                target.close();
            }
            synchronized (ViseBluetooth.this) {
                if (currentConnection == this) {
                    state = failState;
                }
            }
            // The user callback runs only after cleanup, so it may start a new connect straight
            // away.
            connectCallback.onConnectFailure(exception);
        }

        /**
         * 连接成功后断开；非自动重连时关闭 gatt
         */
        void onDisconnected(BluetoothGatt gatt) {
            if (finished) {
                return;
            }
            connected = false;
            // An autoConnect connection stays open and listed. When the link returns, discovery
            // runs again and onConnectSuccess is reported a second time, this time without a
            // connect timeout.
            if (!autoConnect) {
                finished = true;
                connections.remove(this);
                if (gatt != null) {
                    gatt.close();
                }
            }
            synchronized (ViseBluetooth.this) {
                if (currentConnection == this) {
                    state = State.DISCONNECT;
                }
            }
            connectCallback.onDisconnect(device.getAddress());
        }

        /**
         * 关闭 gatt，不再回调
         */
        void close() {
            // No disconnect is sent here; release and clear send one before calling this.
            finished = true;
            handler.removeCallbacks(timeoutRunnable);
            connections.remove(this);
            if (gatt != null) {
                gatt.close();
            }
        }
    }
}
