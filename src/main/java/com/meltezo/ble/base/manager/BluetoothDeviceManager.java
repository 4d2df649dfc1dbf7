/*
 * Drives ViseBle for the measuring devices: it connects by address or name, binds GATT channels,
 * enables notifications and writes commands, and turns every outcome into an event on the RxBus.
 * Three internal callbacks feed the bus: connectCallback for links, bleCallback for channel
 * operations and writes, and receiveCallback for notified data. Writes are split into 20-byte
 * packets kept in dataInfoQueue and sent one at a time on the main thread, each one after the
 * previous write succeeds. bindChannel and registerNotify need a connected device, and
 * registerNotify needs a notify or indicate channel bound first; clear undoes all of it.
 */
package com.meltezo.ble.base.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meltezo.ble.base.event.CallbackDataEvent;
import com.meltezo.ble.base.event.ConnectEvent;
import com.meltezo.ble.base.event.NotifyDataEvent;
import com.meltezo.ble.base.util.Util;
import com.calsalio.basic.base.RxBus;
import com.calsalio.log.Logc;
import com.vise.baseble.ViseBle;
import com.vise.baseble.callback.IBleCallback;
import com.vise.baseble.callback.IConnectCallback;
import com.vise.baseble.common.PropertyType;
import com.vise.baseble.core.BluetoothGattChannel;
import com.vise.baseble.core.DeviceMirror;
import com.vise.baseble.exception.BleException;
import com.vise.baseble.exception.ConnectException;
import com.vise.baseble.model.BluetoothLeDevice;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

/**
 * 蓝牙设备连接、通道及读写管理（基于ViseBle）
 * <p>
 * Every result goes out on the RxBus under the event class name, where BaseBleNsdManager picks it
 * up: connects and drops as {@link ConnectEvent}, read/write/channel results as
 * {@link CallbackDataEvent}, data the device notifies as {@link NotifyDataEvent}.
 */
public class BluetoothDeviceManager {

    private static final String TAG = "BluetoothDeviceManager";
    /**
     * GATT status of a link that ended abnormally; BaseBleNsdManager treats it as "terminated" and
     * lets the manager reconnect.
     */
    private static final int STATUS_TERMINATED = 62;
    /**
     * Largest payload of one ATT write with the default MTU.
     */
    private static final int PACKET_SIZE = 20;
    /**
     * Pause between two packets of one split command.
     */
    private static final int PACKET_INTERVAL = 100;

    private static volatile BluetoothDeviceManager instance;

    /**
     * Main-thread handler that sends each packet; clear() removes its pending sends.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Packets of the command being written, sent one after another.
     */
    private final Queue<byte[]> dataInfoQueue = new LinkedList<>();
    /**
     * Notify/indicate channel bound per device, keyed by the device address.
     */
    private final Map<String, BluetoothGattChannel> notifyChannels = new HashMap<>();

    private BluetoothDeviceManager() {
    }

    public static BluetoothDeviceManager getInstance() {
        if (instance == null) {
            synchronized (BluetoothDeviceManager.class) {
                if (instance == null) {
                    instance = new BluetoothDeviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * 连接回调
     */
    private final IConnectCallback connectCallback = new IConnectCallback() {
        @Override
        public void onConnectSuccess(DeviceMirror deviceMirror) {
            Logc.i(TAG, "connect success: " + address(deviceMirror.getBluetoothLeDevice()));
            // Success carries the mirror, whose BluetoothLeDevice the channel, notify and write
            // calls take.
            post(new ConnectEvent().setSuccess(true).setDisconnected(false).setDeviceMirror(deviceMirror));
        }

        @Override
        public void onConnectFailure(BleException exception) {
            Logc.e(TAG, "connect failure: " + exception);
            // -1 means there is no GATT status, because the exception was not a ConnectException.
            int status = -1;
            if (exception instanceof ConnectException) {
                status = ((ConnectException) exception).getGattStatus();
            }
            // GATT status 62 means the link could not be kept up: it counts as an abnormal drop,
            // after which the manager reconnects. Any other error is a plain connect failure.
            post(new ConnectEvent().setSuccess(false)
                    .setDisconnected(status == STATUS_TERMINATED)
                    .setStatus(status));
        }

        @Override
        public void onDisconnect(boolean isActive) {
            Logc.i(TAG, "disconnect, active: " + isActive);
            // Packets left from an unfinished command are dropped, so they are not written to a
            // later link.
            synchronized (dataInfoQueue) {
                dataInfoQueue.clear();
            }
            // The link closed normally (asked for by either side); drops with an error status come
            // through onConnectFailure.
            post(new ConnectEvent().setSuccess(false).setDisconnected(true).setStatus(0));
        }
    };

    /**
     * 操作数据回调（读、写、通道使能）
     */
    private final IBleCallback bleCallback = new IBleCallback() {
        @Override
        public void onSuccess(byte[] data, BluetoothGattChannel bluetoothGattChannel, BluetoothLeDevice bluetoothLeDevice) {
            // Every successful operation on any bound channel posts an event, not only writes.
            post(new CallbackDataEvent().setData(data).setSuccess(true));
            // Only a completed write advances the queue; read or notify-enable successes leave
            // pending packets alone.
            if (bluetoothGattChannel != null
                    && bluetoothGattChannel.getPropertyType() == PropertyType.PROPERTY_WRITE) {
                // The previous packet went out; the next one follows after a short pause.
                sendNext(bluetoothLeDevice, PACKET_INTERVAL);
            }
        }

        @Override
        public void onFailure(BleException exception) {
            Logc.e(TAG, "callback failure: " + exception);
            // One failed operation abandons the rest of the command being written, and the caller
            // has to write it again.
            synchronized (dataInfoQueue) {
                dataInfoQueue.clear();
            }
            post(new CallbackDataEvent().setSuccess(false));
        }
    };

    /**
     * 接收设备通知数据回调
     */
    private final IBleCallback receiveCallback = new IBleCallback() {
        @Override
        public void onSuccess(byte[] data, BluetoothGattChannel bluetoothGattChannel, BluetoothLeDevice bluetoothLeDevice) {
            // A null payload is dropped, so subscribers never receive an empty notify event.
            if (data == null) {
                return;
            }
            Logc.d(TAG, "notify data: " + Util.bytes2HexString(data));
            post(new NotifyDataEvent().setData(data));
        }

        @Override
        public void onFailure(BleException exception) {
            // Notify failures are only logged, and no event is posted for them.
            Logc.e(TAG, "notify failure: " + exception);
        }
    };

    public void init(Context context) {
        if (context == null) {
            return;
        }
        // Passing the application context when there is one keeps an activity from being held by
        // ViseBle.
        ViseBle.getInstance().init(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public void connectByMac(String mac) {
        if (mac == null || mac.isEmpty()) {
            Logc.e(TAG, "connectByMac: mac is empty");
            // An empty address still posts a failed ConnectEvent, so subscribers see a result for
            // every attempt.
            postConnectFailure();
            return;
        }
        // The outcome arrives later through connectCallback as a ConnectEvent.
        ViseBle.getInstance().connectByMac(mac, connectCallback);
    }

    public void connectByName(String name) {
        if (name == null || name.isEmpty()) {
            Logc.e(TAG, "connectByName: name is empty");
            postConnectFailure();
            return;
        }
        ViseBle.getInstance().connectByName(name, connectCallback);
    }

    public void disconnect(BluetoothLeDevice bluetoothLeDevice) {
        if (bluetoothLeDevice == null) {
            return;
        }
        synchronized (dataInfoQueue) {
            dataInfoQueue.clear();
        }
        ViseBle.getInstance().disconnect(bluetoothLeDevice);
    }

    /**
     * 绑定通道
     *
     * @param propertyType       通道属性（读、写、通知、指示）
     * @param serviceUUID        服务
     * @param characteristicUUID 特征值
     * @param descriptorUUID     描述，可为null
     */
    public void bindChannel(BluetoothLeDevice bluetoothLeDevice, PropertyType propertyType, UUID serviceUUID,
                            UUID characteristicUUID, UUID descriptorUUID) {
        // A channel can only be built on a connected device; without its mirror the request is
        // logged and dropped with no event.
        DeviceMirror deviceMirror = ViseBle.getInstance().getDeviceMirror(bluetoothLeDevice);
        if (deviceMirror == null) {
            Logc.e(TAG, "bindChannel: device is not connected");
            return;
        }
        BluetoothGattChannel channel = new BluetoothGattChannel.Builder()
                .setBluetoothGatt(deviceMirror.getBluetoothGatt())
                .setPropertyType(propertyType)
                .setServiceUUID(serviceUUID)
                .setCharacteristicUUID(characteristicUUID)
                .setDescriptorUUID(descriptorUUID)
                .builder();
        // The binding result comes back through bleCallback as a CallbackDataEvent.
        deviceMirror.bindChannel(bleCallback, channel);
        // Only notify and indicate channels are remembered, one per device address, so binding
        // another replaces the previous one; registerNotify reads it back.
        if (propertyType == PropertyType.PROPERTY_NOTIFY || propertyType == PropertyType.PROPERTY_INDICATE) {
            synchronized (notifyChannels) {
                notifyChannels.put(address(bluetoothLeDevice), channel);
            }
        }
    }

    /**
     * 使能通知，设备上报的数据以 NotifyDataEvent 发出
     *
     * @param isIndicate true 为 indicate，false 为 notify
     */
    public void registerNotify(BluetoothLeDevice bluetoothLeDevice, boolean isIndicate) {
        DeviceMirror deviceMirror = ViseBle.getInstance().getDeviceMirror(bluetoothLeDevice);
        if (deviceMirror == null) {
            Logc.e(TAG, "registerNotify: device is not connected");
            return;
        }
        BluetoothGattChannel channel;
        synchronized (notifyChannels) {
            // The channel is looked up by the uppercased address that bindChannel stored.
            channel = notifyChannels.get(address(bluetoothLeDevice));
        }
        if (channel == null) {
            Logc.e(TAG, "registerNotify: no notify channel bound");
            return;
        }
        // Notification is enabled first, then the listener is attached to the bound channel's key,
        // so incoming data reaches receiveCallback.
        deviceMirror.registerNotify(isIndicate);
        deviceMirror.setNotifyListener(channel.getGattInfoKey(), receiveCallback);
    }

    /**
     * 写数据，超过20字节的数据分包依次发送
     */
    public void write(BluetoothLeDevice bluetoothLeDevice, byte[] data) {
        if (bluetoothLeDevice == null || data == null || data.length == 0) {
            return;
        }
        synchronized (dataInfoQueue) {
            // A new command replaces what is left of the previous one.
            dataInfoQueue.clear();
            // Example: a 45-byte command becomes packets of 20, 20 and 5 bytes, in that order.
            for (int offset = 0; offset < data.length; offset += PACKET_SIZE) {
                int len = Math.min(PACKET_SIZE, data.length - offset);
                byte[] packet = new byte[len];
                System.arraycopy(data, offset, packet, 0, len);
                dataInfoQueue.offer(packet);
            }
        }
        // The first packet goes out right away; the rest follow from bleCallback's write
        // successes, 100 ms apart.
        sendNext(bluetoothLeDevice, 0);
    }

    /**
     * Polling and writing happen on the main thread; the lock is still needed because write() and
     * the ViseBle callbacks touch the queue too.
     */
    private void sendNext(final BluetoothLeDevice bluetoothLeDevice, int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                byte[] packet;
                synchronized (dataInfoQueue) {
                    packet = dataInfoQueue.poll();
                }
                // An empty queue ends the chain: the last packet's write success lands here and
                // sends nothing.
                if (packet == null) {
                    return;
                }
                DeviceMirror deviceMirror = ViseBle.getInstance().getDeviceMirror(bluetoothLeDevice);
                // If the device is gone, the remaining packets are discarded rather than kept for
                // a later link.
                if (deviceMirror == null) {
                    Logc.e(TAG, "write: device is not connected");
                    synchronized (dataInfoQueue) {
                        dataInfoQueue.clear();
                    }
                    return;
                }
                deviceMirror.writeData(packet);
            }
        }, delay);
    }

    /**
     * 断开所有设备并清除通道
     */
    public void clear() {
        // Removes pending packet sends so none fires after the channels and devices are gone.
        handler.removeCallbacksAndMessages(null);
        synchronized (dataInfoQueue) {
            dataInfoQueue.clear();
        }
        synchronized (notifyChannels) {
            notifyChannels.clear();
        }
        ViseBle.getInstance().clear();
    }

    private static void postConnectFailure() {
        // Has the same shape as a real failure that is not a GATT drop: not successful, not
        // disconnected, status -1.
        post(new ConnectEvent().setSuccess(false).setDisconnected(false).setStatus(-1));
    }

    private static String address(BluetoothLeDevice bluetoothLeDevice) {
        // Uppercasing makes notifyChannels keys independent of the address's letter case; a
        // missing device or address maps to the empty key.
        return bluetoothLeDevice == null || bluetoothLeDevice.getAddress() == null
                ? "" : bluetoothLeDevice.getAddress().toUpperCase();
    }

    private static void post(Object event) {
        // The event's class name is the bus tag, so subscribers listen by the event class they
        // expect.
        RxBus.getInstance().post(event.getClass().getName(), event);
    }
}
