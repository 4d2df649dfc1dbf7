/*
 * Drives one BloLight link at a time on top of BluetoothLeClass. init registers the listeners,
 * then scanLeDevice or connect start the work, and the link only counts as connected once service
 * discovery finds both the notify and the write characteristic. Notifications are collected in a
 * shared byte buffer, cut into checksummed frames and decoded into readings, while commands go out
 * as frames through the write characteristic. Every result is posted to a main-thread handler, and
 * the manager's scanCallback, connectionCallback or dataCallback is looked up only when the post
 * runs. The gatt reference and the connected and scanning flags are shared between the listeners,
 * the timeout runnables and the public calls.
 */
package com.meltezo.blolight.manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meltezo.ble.base.model.BleScanDevice;
import com.meltezo.ble.base.util.Util;
import com.meltezo.blolight.impl.BloLightDataCallbackImpl;
import com.example.tohet.bluetoothlibrary.BluetoothLeClass;
import com.calsalio.bluetoothbase.common.State;
import com.calsalio.log.Logc;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * BloLight 设备的扫描、连接、指令与数据解析
 * <p>
 * <b>GATT.</b> Service 0000fff0-0000-1000-8000-00805f9b34fb; the device notifies on
 * 0000fff1-0000-1000-8000-00805f9b34fb and takes commands on 0000fff2-0000-1000-8000-00805f9b34fb.
 * <p>
 * <b>Frame</b> (both ways): {@code 0xAA, command, payload length n, n payload bytes, checksum},
 * where the checksum is the low byte of the sum of command, length and payload. Frames may share a
 * notification or be split over several; bytes that do not form a valid frame are skipped.
 * <p>
 * <b>Device to app</b>:
 * <ul>
 * <li>0x01 cuff pressure during a blood-pressure measurement: 2 bytes, big-endian, mmHg</li>
 * <li>0x02 blood-pressure result: systolic (2 bytes, big-endian), diastolic, pulse rate, flags
 * (bit 0 set when the result merges a group of measurements)</li>
 * <li>0x03 error: 1 byte error code, 0 meaning none</li>
 * <li>0x04 measurement stopped on the device by the user, no payload</li>
 * <li>0x05 temperature: 2 bytes, big-endian, signed, in 0.01 °C</li>
 * <li>0x06 SpO2: saturation in %, pulse rate per minute (1 byte each); 0x7F marks an invalid
 * reading, which is dropped</li>
 * <li>0x07 pleth wave: one byte per sample (0-100)</li>
 * </ul>
 * <b>App to device</b>: 0x10 start measuring, 0x11 stop measuring, both without payload.
 * <p>
 * Scanning accepts devices whose name starts with the product's prefix: "WT1" (6920), "WBP"
 * (7063), "M70C" (7214); other products accept any name. Readings and link changes are handed to
 * the manager's callbacks on the main thread.
 */
public class BloLightPresenter {

    private static final String TAG = "BloLightPresenter";

    private static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    /**
     * Compared against the byte masked with 0xFF, because (byte) 0xAA is negative in Java.
     */
    private static final int HEAD = 0xAA;
    private static final int CMD_CUFF_PRESSURE = 0x01;
    private static final int CMD_BP_RESULT = 0x02;
    private static final int CMD_ERROR = 0x03;
    private static final int CMD_USER_STOP = 0x04;
    private static final int CMD_TEMP = 0x05;
    private static final int CMD_SPO2 = 0x06;
    private static final int CMD_PLETH = 0x07;
    private static final int CMD_START_MEASURE = 0x10;
    private static final int CMD_STOP_MEASURE = 0x11;
    /**
     * A reading is dropped when either the saturation byte or the rate byte carries this value.
     */
    private static final int INVALID_SPO2 = 0x7F;

    /**
     * Time a connect may take before it counts as failed.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;

    /**
     * The manager's callback fields are read directly and may be null at any time, so every use
     * checks them first.
     */
    private BloLightBleDeviceManager manager;
    /**
     * Null until init runs. Public calls return early while it is null, but init itself needs a
     * non-null instance.
     */
    private BluetoothLeClass mBLE;
    /**
     * All timeouts and app callbacks run on the main looper, so they arrive in the order they were
     * posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Bytes received and not yet parsed into frames.
     */
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * Set on connect and on service discovery, and cleared on disconnect. writeCommand copies it
     * to a local first so a concurrent clear cannot null it mid-use.
     */
    private BluetoothGatt gatt;
    /**
     * Becomes true only after both characteristics are found, and it gates writeCommand. It is
     * volatile because it is written from the BLE listeners and read from the main-thread
     * runnables.
     */
    private volatile boolean connected = false;
    /**
     * Gates onDeviceScanned, so results that arrive after a timeout or a connect are ignored.
     */
    private volatile boolean scanning = false;

    private final Runnable scanTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Guard against a timeout firing after connect has already stopped scanning; in that
            // case nothing is reported.
            if (!scanning) {
                return;
            }
            scanning = false;
            if (mBLE != null) {
                mBLE.scanLeDevice(false);
            }
            if (manager != null && manager.scanCallback != null) {
                manager.scanCallback.scanTimeout();
            }
        }
    };

    private final Runnable connectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Finishing service discovery cancels this runnable, so reaching here means the link
            // never became usable within CONNECT_TIMEOUT.
            if (connected) {
                return;
            }
            Logc.e(TAG, "connect timeout");
            if (mBLE != null) {
                mBLE.disconnect();
            }
            onConnectionState(State.CONNECT_FAILURE);
        }
    };

    /**
     * Must run before any scan or connect call. onConnect only stores the gatt, because success is
     * reported later by onServicesFound.
     */
    public void init(Context context, BloLightBleDeviceManager manager, BluetoothLeClass ble) {
        this.manager = manager;
        this.mBLE = ble;
        mBLE.setOnLeScanListener(new BluetoothLeClass.OnLeScanListener() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                onDeviceScanned(device, rssi, scanRecord);
            }
        });
        mBLE.setOnConnectListener(new BluetoothLeClass.OnConnectListener() {
            @Override
            public void onConnect(BluetoothGatt gatt) {
                Logc.i(TAG, "connected, discovering services");
                BloLightPresenter.this.gatt = gatt;
            }
        });
        mBLE.setOnDisconnectListener(new BluetoothLeClass.OnDisconnectListener() {
            @Override
            public void onDisconnect(BluetoothGatt gatt) {
                Logc.i(TAG, "disconnected");
                handler.removeCallbacks(connectTimeoutRunnable);
                // A drop before services were ready is reported as CONNECT_FAILURE rather than
                // DISCONNECT, so the app sees a failed connect instead of a lost link.
                boolean wasConnected = connected;
                connected = false;
                BloLightPresenter.this.gatt = null;
                // Clearing the buffer stops a partial frame from the old link being joined to the
                // first bytes of the next one.
                synchronized (buffer) {
                    buffer.reset();
                }
                onConnectionState(wasConnected ? State.DISCONNECT : State.CONNECT_FAILURE);
            }
        });
        mBLE.setOnServiceDiscoverListener(new BluetoothLeClass.OnServiceDiscoverListener() {
            @Override
            public void onServiceDiscover(BluetoothGatt gatt) {
                onServicesFound(gatt);
            }
        });
        mBLE.setOnDataAvailableListener(new BluetoothLeClass.OnDataAvailableListener() {
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // Only the notify characteristic feeds the frame parser; changes on any other
                // characteristic are ignored.
                if (NOTIFY_UUID.equals(characteristic.getUuid())) {
                    onReceive(characteristic.getValue());
                }
            }
        });
    }

    /**
     * 扫描设备，overTime 毫秒后停止并回调超时
     */
    public void scanLeDevice(int overTime) {
        if (mBLE == null) {
            return;
        }
        // Removing the pending timeout first means a repeated call restarts the window. For
        // example, a second call with 5000 gives a full 5 s from that call.
        handler.removeCallbacks(scanTimeoutRunnable);
        scanning = true;
        mBLE.scanLeDevice(true);
        handler.postDelayed(scanTimeoutRunnable, overTime);
    }

    private void onDeviceScanned(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (!scanning || device == null || manager == null || manager.scanCallback == null) {
            return;
        }
        String name = device.getName();
        String prefix = namePrefix(manager.getProductId());
        // Names are upper-cased before matching, so "wbp-01" passes for product 7063. An unnamed
        // device is rejected whenever a prefix applies.
        if (prefix != null && (name == null || !name.toUpperCase().startsWith(prefix))) {
            return;
        }
        // The address is normalised by Util.formatMac, and a null scan record becomes an empty
        // array, so the app never receives null bytes.
        final BleScanDevice scanDevice = new BleScanDevice(name, Util.formatMac(device.getAddress()), rssi,
                scanRecord == null ? new byte[0] : scanRecord);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because the callback may have been cleared between the post and
                // this run.
                if (manager.scanCallback != null) {
                    manager.scanCallback.onDeviceFound(scanDevice);
                }
            }
        });
    }

    /**
     * Null means the product has no name filter and every scanned device is accepted.
     */
    private static String namePrefix(int productId) {
        switch (productId) {
            case 6920:
                return "WT1";
            case 7063:
                return "WBP";
            case 7214:
                return "M70C";
            default:
                return null;
        }
    }

    /**
     * 连接设备；mac 为空时扫描，由扫描回调连接发现的设备
     */
    public void connect(String mac) {
        if (mBLE == null) {
            return;
        }
        if (mac == null || mac.isEmpty()) {
            scanLeDevice(10 * 1000);
            return;
        }
        // Scanning is stopped and its timeout removed before connecting, so a late scan result or
        // timeout cannot interfere with the connect attempt.
        scanning = false;
        handler.removeCallbacks(scanTimeoutRunnable);
        mBLE.scanLeDevice(false);
        handler.removeCallbacks(connectTimeoutRunnable);
        synchronized (buffer) {
            buffer.reset();
        }
        // A rejected connect is reported at once and arms no timeout.
        if (!mBLE.connect(mac)) {
            Logc.e(TAG, "connect " + mac + " failed");
            onConnectionState(State.CONNECT_FAILURE);
            return;
        }
        // The timeout is armed only after the connect call has been accepted.
        handler.postDelayed(connectTimeoutRunnable, CONNECT_TIMEOUT);
    }

    /**
     * 断开连接
     */
    public void disconnect(String mac) {
        // Cancelling the timeout stops a deliberate disconnect from also being reported as a
        // timed-out connect; the state change itself comes from the disconnect listener.
        handler.removeCallbacks(connectTimeoutRunnable);
        if (mBLE != null) {
            mBLE.disconnect();
        }
    }

    public void startMeasure() {
        // Sends the frame AA 10 00 10: command 0x10, length 0, and checksum 0x10 + 0x00.
        writeCommand(CMD_START_MEASURE);
    }

    public void stopMeasure() {
        writeCommand(CMD_STOP_MEASURE);
    }

    private void onServicesFound(BluetoothGatt gatt) {
        // The timeout is cancelled first so it cannot fire and disconnect while the
        // characteristics are being checked.
        handler.removeCallbacks(connectTimeoutRunnable);
        this.gatt = gatt;
        BluetoothGattService service = gatt == null ? null : gatt.getService(SERVICE_UUID);
        BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
        // Both characteristics are required. On failure the link is dropped, and because connected
        // is still false, the disconnect listener reports CONNECT_FAILURE.
        if (notify == null || service.getCharacteristic(WRITE_UUID) == null) {
            Logc.e(TAG, "BloLight service not found");
            handler.post(new DiscoveredReport(false));
            mBLE.disconnect();
            return;
        }
        mBLE.setCharacteristicNotification(notify, true);
        // Set before the success post so that a command sent from the app's success callback
        // passes writeCommand's check.
        connected = true;
        onConnectionState(State.CONNECT_SUCCESS);
        // Posted after CONNECT_SUCCESS, so the app sees the connection state before
        // onDiscovered(true).
        handler.post(new DiscoveredReport(true));
    }

    /**
     * Reports whether the read/write channel is up.
     */
    private class DiscoveredReport implements Runnable {
        private final boolean result;

        DiscoveredReport(boolean result) {
            this.result = result;
        }

        @Override
        public void run() {
            if (manager != null && manager.connectionCallback != null) {
                manager.connectionCallback.onDiscovered(result);
            }
        }
    }

    private void onConnectionState(final State state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The manager and its callback are read when the post runs, not when it is queued.
                if (manager != null && manager.connectionCallback != null) {
                    manager.connectionCallback.onConnectionState(state);
                }
            }
        });
    }

    private void writeCommand(int command) {
        BluetoothGatt current = gatt;
        if (!connected || current == null || mBLE == null) {
            Logc.e(TAG, "write command 0x" + Integer.toHexString(command) + ": not connected");
            return;
        }
        // The service is looked up again for every write instead of being cached, so a link
        // without the write characteristic fails with a log instead of throwing.
        BluetoothGattService service = current.getService(SERVICE_UUID);
        BluetoothGattCharacteristic write = service == null ? null : service.getCharacteristic(WRITE_UUID);
        if (write == null) {
            Logc.e(TAG, "write characteristic not found");
            return;
        }
        byte[] frame = buildFrame(command, new byte[0]);
        Logc.d(TAG, "write: " + Util.bytes2HexString(frame));
        write.setValue(frame);
        mBLE.writeCharacteristic(write);
    }

    /**
     * The payload must fit a one-byte length, at most 255 bytes. The checksum covers indices 1 to
     * n+2, which are the command, the length and the payload.
     */
    private static byte[] buildFrame(int command, byte[] payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = (byte) HEAD;
        frame[1] = (byte) command;
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        frame[frame.length - 1] = checksum(frame, 1, payload.length + 2);
        return frame;
    }

    private static byte checksum(byte[] data, int from, int count) {
        int sum = 0;
        for (int i = from; i < from + count; i++) {
            sum += data[i] & 0xFF;
        }
        // Only the low 8 bits are kept. For example, 0x90 + 0x80 = 0x110 gives 0x10.
        return (byte) sum;
    }

    /**
     * Appends received bytes and handles every complete frame.
     */
    private void onReceive(byte[] value) {
        if (value == null || value.length == 0) {
            return;
        }
        Logc.d(TAG, "notify: " + Util.bytes2HexString(value));
        // Locked because connect and the disconnect listener reset the same buffer from other call
        // paths.
        synchronized (buffer) {
            buffer.write(value, 0, value.length);
            byte[] data = buffer.toByteArray();
            int pos = 0;
            while (pos < data.length) {
                // Bytes before a 0xAA head are dropped one at a time to find the start of the next
                // frame.
                if ((data[pos] & 0xFF) != HEAD) {
                    pos++;
                    continue;
                }
                // Four bytes (head, command, length and checksum) are the minimum needed before
                // the length byte can be read.
                if (data.length - pos < 4) {
                    break;
                }
                int len = data[pos + 2] & 0xFF;
                // end is the index of the checksum byte. For AA 05 02 0E 42 57 with pos 0, len is
                // 2 and end is 5.
                int end = pos + 3 + len;
                // If the frame above arrives as AA 05 02 0E and then 42 57, the first pass stops
                // here (end 5 >= 4) and keeps all four bytes; the second pass finds end 5 < 6 and
                // decodes 36.5 °C.
                if (end >= data.length) {
                    // The rest of this frame has not arrived yet.
                    break;
                }
                // Only one byte is skipped on a mismatch, because the 0xAA could have been a
                // payload byte and a real head may follow within the rejected span.
                if (checksum(data, pos + 1, len + 2) != data[end]) {
                    Logc.e(TAG, "checksum error, skip byte");
                    pos++;
                    continue;
                }
                handleFrame(data[pos + 1] & 0xFF, Arrays.copyOfRange(data, pos + 3, end));
                pos = end + 1;
            }
            // Everything from pos onward is kept. The leftover is either empty or starts at a head
            // byte, so skipped junk never builds up.
            buffer.reset();
            buffer.write(data, pos, data.length - pos);
        }
    }

    private void handleFrame(int command, byte[] payload) {
        switch (command) {
            case CMD_CUFF_PRESSURE:
                // Frames shorter than a command needs are dropped silently, and extra payload
                // bytes are ignored.
                if (payload.length >= 2) {
                    final int pressure = u16(payload, 0);
                    deliver(new DataCall() {
                        @Override
                        public void call(BloLightDataCallbackImpl callback) {
                            callback.onRealBP(pressure);
                        }
                    });
                }
                break;
            case CMD_BP_RESULT:
                if (payload.length >= 5) {
                    // Worked example: payload 00 78 50 48 01 gives systolic 120, diastolic 80,
                    // pulse 72 and group true.
                    final int sp = u16(payload, 0);
                    final int dp = payload[2] & 0xFF;
                    final int pulse = payload[3] & 0xFF;
                    final boolean group = (payload[4] & 0x01) != 0;
                    deliver(new DataCall() {
                        @Override
                        public void call(BloLightDataCallbackImpl callback) {
                            callback.onMeasurementfin(sp, dp, pulse, group);
                        }
                    });
                }
                break;
            case CMD_ERROR:
                if (payload.length >= 1) {
                    // The code is handed over as decimal text; for example, 0x0A becomes "10".
                    final String code = String.valueOf(payload[0] & 0xFF);
                    deliver(new DataCall() {
                        @Override
                        public void call(BloLightDataCallbackImpl callback) {
                            callback.onError(code);
                        }
                    });
                }
                break;
            case CMD_USER_STOP:
                deliver(new DataCall() {
                    @Override
                    public void call(BloLightDataCallbackImpl callback) {
                        callback.onUserManual();
                    }
                });
                break;
            case CMD_TEMP:
                if (payload.length >= 2) {
                    // The short cast restores the sign. For example, FF 38 reads as 65336, which
                    // becomes -200 and then -2.0 °C.
                    final double temp = ((short) u16(payload, 0)) / 100.0;
                    deliver(new DataCall() {
                        @Override
                        public void call(BloLightDataCallbackImpl callback) {
                            callback.onTemp(temp);
                        }
                    });
                }
                break;
            case CMD_SPO2:
                if (payload.length >= 2) {
                    final int spo2 = payload[0] & 0xFF;
                    final int rate = payload[1] & 0xFF;
                    if (spo2 == INVALID_SPO2 || rate == INVALID_SPO2) {
                        Logc.d(TAG, "spo2 invalid, finger out?");
                        // This break leaves the whole switch, so no callback is sent for this
                        // frame.
                        break;
                    }
                    deliver(new DataCall() {
                        @Override
                        public void call(BloLightDataCallbackImpl callback) {
                            callback.onSPO2H(spo2, rate);
                        }
                    });
                }
                break;
            case CMD_PLETH:
                if (payload.length >= 1) {
                    int[] samples = new int[payload.length];
                    for (int i = 0; i < payload.length; i++) {
                        samples[i] = payload[i] & 0xFF;
                    }
                    // Samples are passed as text; for example, 00 32 64 becomes "[0, 50, 100]".
                    final String wave = Arrays.toString(samples);
                    deliver(new DataCall() {
                        @Override
                        public void call(BloLightDataCallbackImpl callback) {
                            callback.onPLETH(wave);
                        }
                    });
                }
                break;
            default:
                Logc.d(TAG, "unknown command 0x" + Integer.toHexString(command));
                break;
        }
    }

    private static int u16(byte[] data, int offset) {
        // Big-endian and unsigned: 01 2C gives 300.
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }

    /**
     * Lets each case choose which callback method to call while the callback itself is resolved
     * later on the main thread.
     */
    private interface DataCall {
        void call(BloLightDataCallbackImpl callback);
    }

    /**
     * Hands a reading to the manager's data callback on the main thread.
     */
    private void deliver(final DataCall call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The callback is resolved when the post runs, so readings parsed before a
                // callback is set are logged and dropped.
                BloLightDataCallbackImpl callback = manager == null ? null : manager.dataCallback;
                if (callback == null) {
                    Logc.e(TAG, "no data callback");
                    return;
                }
                call.call(callback);
            }
        });
    }
}
