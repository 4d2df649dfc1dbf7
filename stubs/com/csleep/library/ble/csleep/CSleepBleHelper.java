// Stands in for the csleep BLE library's helper (com.csleep.library.ble.csleep.CSleepBleHelper; no
// registry serves the library): one GATT link per mattress MAC over android.bluetooth, with the frame
// protocol described below, which a test device (or Robolectric's shadows driven with these frames)
// speaks back.
package com.csleep.library.ble.csleep;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calsalio.basic.AppDelegate;
import com.csleep.library.ble.csleep.common.ICmdStateListener;
import com.csleep.library.ble.csleep.common.ProtocolHead;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The link to one mattress, got with {@link #getHelper(String)}.
 * <p>
 * <b>GATT.</b> Service 6e400001-b5a3-f393-e0a9-e50e24dcca9e; the app writes frames to
 * 6e400002-b5a3-f393-e0a9-e50e24dcca9e and the device sends frames as notifications of
 * 6e400003-b5a3-f393-e0a9-e50e24dcca9e (switched on through its client configuration descriptor
 * when the link opens).
 * <p>
 * <b>Frame</b> (both ways): {@code A5, protocol version, terminal version (2 bytes, big-endian),
 * command, payload length n (2 bytes, big-endian), n payload bytes, checksum} where the checksum is
 * the sum of all the bytes before it, &amp; 0xFF. The terminal version holds, 5 bits each from high
 * to low, the firmware's main, minor and build numbers. The app's commands carry versions 0 and no
 * payload. The device cuts a long frame into notifications of up to 20 bytes; the pieces after the
 * first are plain continuations.
 * <p>
 * <b>Commands</b> (the device answers each with a frame of the same command):
 * <ul>
 * <li>0x01 real-time data; payload heart rate, breath rate, flags (bit 0 snore, bit 1 someone in
 * bed, high nibble sleep status), turn-overs, battery percent</li>
 * <li>0x02 history sync; payload the records the device has stored</li>
 * <li>0x03 clear history; empty payload once cleared</li>
 * <li>0x04 power, sent by the device on its own; payload power source (1 battery, 0 mains),
 * battery percent</li>
 * </ul>
 * Commands run one at a time in the order sent; a command sent while the link is down opens it
 * first. The head of a reply goes to onGetCmdHead, the progress of a reply longer than 20 bytes to
 * onDataProgress, its payload to onComplete. A reply not complete 5000 ms after the command (or
 * after its last piece) has the command sent again, as many times as the command's retry count
 * allows; then the command fails. Error codes passed to {@link ICmdStateListener#onError}: -1 no
 * reply, -2 the link could not be opened or was lost, -3 the write was refused, -4 the reply's
 * checksum is wrong, -5 the helper was released. A link that cannot be opened is reported to
 * {@link BaseStateListener#onConnectFail} with the GATT status, or -2 when it fails before GATT
 * answers. Every listener is called on the main thread.
 */
public class CSleepBleHelper {

    private static final String TAG = "CSleepBleHelper";

    private static final String SERVICE = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String WRITE = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String NOTIFY = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int FRAME_START = 0xA5;
    private static final int HEAD_LENGTH = 7;

    private static final int CMD_REAL_TIME = 0x01;
    private static final int CMD_SYNC = 0x02;
    private static final int CMD_CLEAR = 0x03;
    private static final int CMD_POWER = 0x04;

    private static final int REPLY_TIMEOUT = 5000;
    private static final int CONNECT_TIMEOUT = 15000;

    private static final int ERROR_TIMEOUT = -1;
    private static final int ERROR_NOT_CONNECTED = -2;
    private static final int ERROR_WRITE = -3;
    private static final int ERROR_CHECKSUM = -4;
    private static final int ERROR_RELEASED = -5;

    private enum LinkState { DISCONNECTED, CONNECTING, CONNECTED }

    private static final Map<String, CSleepBleHelper> HELPERS = new HashMap<>();

    private final String mac;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, BaseStateListener> connectListeners = new LinkedHashMap<>();
    private final ArrayDeque<Command> queue = new ArrayDeque<>();

    private LinkState state = LinkState.DISCONNECTED;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private Command current;
    private final ByteArrayOutputStream reply = new ByteArrayOutputStream();
    private boolean headDelivered;

    /** One command waiting or in flight. */
    private static final class Command {
        final int code;
        final ICmdStateListener listener;
        int retriesLeft;

        Command(int code, ICmdStateListener listener, int retries) {
            this.code = code;
            this.listener = listener;
            this.retriesLeft = Math.max(0, retries);
        }
    }

    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            if (state == LinkState.CONNECTING) {
                Log.e(TAG, mac + " connect timeout");
                closeGatt();
                connectFailed(ERROR_NOT_CONNECTED, "connect timeout");
            }
        }
    };

    private final Runnable replyTimeout = new Runnable() {
        @Override
        public void run() {
            Command command = current;
            if (command == null) {
                return;
            }
            if (command.retriesLeft > 0) {
                command.retriesLeft--;
                Log.e(TAG, mac + " no reply to command " + command.code + ", sending again");
                write(command);
            } else {
                finishCurrent();
                command.listener.onError(ERROR_TIMEOUT, "timeout");
                runNext();
            }
        }
    };

    private CSleepBleHelper(String mac) {
        this.mac = mac;
    }

    /** The helper of the mattress with this MAC address (one per address until released). */
    public static CSleepBleHelper getHelper(String mac) {
        synchronized (HELPERS) {
            CSleepBleHelper helper = HELPERS.get(mac);
            if (helper == null) {
                helper = new CSleepBleHelper(mac);
                HELPERS.put(mac, helper);
            }
            return helper;
        }
    }

    /**
     * Adds (or replaces) the listener under key and opens the link if it is down. A listener added
     * while the link is opening or open is told so at once.
     */
    public void addConnectListener(final String key, final BaseStateListener listener) {
        onMain(new Runnable() {
            @Override
            public void run() {
                connectListeners.put(key, listener);
                if (state == LinkState.CONNECTED) {
                    listener.onConnectSuc();
                } else if (state == LinkState.CONNECTING) {
                    listener.onConnecting();
                } else {
                    connect();
                }
            }
        });
    }

    public void delConnectListener(final String key) {
        onMain(new Runnable() {
            @Override
            public void run() {
                connectListeners.remove(key);
            }
        });
    }

    /** Asks for the real-time data; retries: how often the command is sent again without a reply. */
    public void sendRealTimeDataCmd(ICmdStateListener listener, int retries) {
        send(new Command(CMD_REAL_TIME, listener, retries));
    }

    /** Asks for the stored history; retries as for {@link #sendRealTimeDataCmd}. */
    public void sendSyncDataCmd(ICmdStateListener listener, int retries) {
        send(new Command(CMD_SYNC, listener, retries));
    }

    /** Has the device clear its stored history; retries as for {@link #sendRealTimeDataCmd}. */
    public void sendClearDataCmd(ICmdStateListener listener, int retries) {
        send(new Command(CMD_CLEAR, listener, retries));
    }

    /**
     * Closes the link, fails the commands not yet answered, tells the connection listeners
     * onRelease and forgets them; the next getHelper for this MAC makes a new helper.
     */
    public void release() {
        synchronized (HELPERS) {
            if (HELPERS.get(mac) == this) {
                HELPERS.remove(mac);
            }
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                main.removeCallbacks(connectTimeout);
                closeGatt();
                state = LinkState.DISCONNECTED;
                failAll(ERROR_RELEASED, "released");
                List<BaseStateListener> listeners = new ArrayList<>(connectListeners.values());
                connectListeners.clear();
                for (BaseStateListener l : listeners) {
                    l.onRelease();
                }
            }
        });
    }

    // ------------------------------------------------------------------ commands

    private void send(final Command command) {
        if (command.listener == null) {
            throw new IllegalArgumentException("ICmdStateListener is null");
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                queue.add(command);
                if (state == LinkState.CONNECTED) {
                    runNext();
                } else if (state == LinkState.DISCONNECTED) {
                    connect();
                }
            }
        });
    }

    private void runNext() {
        if (current != null || state != LinkState.CONNECTED || queue.isEmpty()) {
            return;
        }
        current = queue.poll();
        write(current);
    }

    private void write(Command command) {
        reply.reset();
        headDelivered = false;
        main.removeCallbacks(replyTimeout);
        byte[] frame = frame(command.code);
        writeCharacteristic.setValue(frame);
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        boolean sent;
        try {
            sent = gatt.writeCharacteristic(writeCharacteristic);
        } catch (SecurityException e) {
            sent = false;
        }
        if (!sent) {
            writeFailed("write refused");
            return;
        }
        main.postDelayed(replyTimeout, REPLY_TIMEOUT);
    }

    private void writeFailed(String message) {
        Command command = current;
        if (command == null) {
            return;
        }
        finishCurrent();
        command.listener.onError(ERROR_WRITE, message);
        runNext();
    }

    private void finishCurrent() {
        main.removeCallbacks(replyTimeout);
        current = null;
        reply.reset();
        headDelivered = false;
    }

    private void failAll(int code, String message) {
        List<Command> failed = new ArrayList<>();
        if (current != null) {
            failed.add(current);
        }
        failed.addAll(queue);
        queue.clear();
        finishCurrent();
        for (Command c : failed) {
            c.listener.onError(code, message);
        }
    }

    /** An app command: A5, versions 0, the command, no payload, checksum. */
    private static byte[] frame(int command) {
        byte[] f = new byte[HEAD_LENGTH + 1];
        f[0] = (byte) FRAME_START;
        f[4] = (byte) command;
        f[HEAD_LENGTH] = checksum(f, HEAD_LENGTH);
        return f;
    }

    private static byte checksum(byte[] bytes, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += bytes[i] & 0xFF;
        }
        return (byte) sum;
    }

    /** A notification from the device: a frame's first piece or a continuation. */
    private void onPiece(byte[] piece) {
        if (piece == null || piece.length == 0) {
            return;
        }
        reply.write(piece, 0, piece.length);
        while (takeFrame()) {
            // a piece may end one frame and start the next
        }
    }

    /** Handles the frame at the start of what has arrived; false when it is not complete yet. */
    private boolean takeFrame() {
        byte[] buf = reply.toByteArray();
        if (buf.length == 0) {
            return false;
        }
        if ((buf[0] & 0xFF) != FRAME_START) {
            Log.e(TAG, mac + " dropped bytes without frame start " + Arrays.toString(buf));
            reply.reset();
            return false;
        }
        if (buf.length < HEAD_LENGTH) {
            return false;
        }
        int command = buf[4] & 0xFF;
        int length = ((buf[5] & 0xFF) << 8) | (buf[6] & 0xFF);
        int total = HEAD_LENGTH + length + 1;
        boolean forCurrent = current != null && current.code == command;
        if (forCurrent) {
            main.removeCallbacks(replyTimeout);
            if (!headDelivered) {
                headDelivered = true;
                current.listener.onGetCmdHead(new ProtocolHead(buf[1] & 0xFF, ((buf[2] & 0xFF) << 8) | (buf[3] & 0xFF)));
            }
            if (total > 20) {
                current.listener.onDataProgress(Math.min(buf.length, total) * 100 / total);
            }
        }
        if (buf.length < total) {
            if (forCurrent) {
                main.postDelayed(replyTimeout, REPLY_TIMEOUT);
            }
            return false;
        }
        reply.reset();
        reply.write(buf, total, buf.length - total);
        boolean valid = checksum(buf, total - 1) == buf[total - 1];
        byte[] payload = Arrays.copyOfRange(buf, HEAD_LENGTH, HEAD_LENGTH + length);
        if (forCurrent) {
            Command done = current;
            current = null;
            headDelivered = false;
            if (valid) {
                done.listener.onComplete(payload);
            } else {
                done.listener.onError(ERROR_CHECKSUM, "checksum error");
            }
            runNext();
        } else if (valid && command == CMD_POWER && payload.length >= 2) {
            for (BaseStateListener l : new ArrayList<>(connectListeners.values())) {
                l.onPowerChange(payload[0] == 1, payload[1] & 0xFF);
            }
        } else {
            Log.e(TAG, mac + " dropped frame of command " + command);
        }
        return true;
    }

    // ------------------------------------------------------------------ link

    private void connect() {
        if (state != LinkState.DISCONNECTED) {
            return;
        }
        Context context = AppDelegate.getAppContext();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (context == null) {
            connectFailed(ERROR_NOT_CONNECTED, "no application context");
            return;
        }
        if (adapter == null || !adapter.isEnabled()) {
            connectFailed(ERROR_NOT_CONNECTED, "bluetooth is off");
            return;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            connectFailed(ERROR_NOT_CONNECTED, "invalid mac " + mac);
            return;
        }
        state = LinkState.CONNECTING;
        for (BaseStateListener l : new ArrayList<>(connectListeners.values())) {
            l.onConnecting();
        }
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                gatt = device.connectGatt(context, false, gattCallback);
            }
        } catch (SecurityException e) {
            gatt = null;
        }
        if (gatt == null) {
            connectFailed(ERROR_NOT_CONNECTED, "connect gatt fail");
            return;
        }
        main.postDelayed(connectTimeout, CONNECT_TIMEOUT);
    }

    private void connectFailed(int status, String message) {
        main.removeCallbacks(connectTimeout);
        state = LinkState.DISCONNECTED;
        for (BaseStateListener l : new ArrayList<>(connectListeners.values())) {
            l.onConnectFail(status, message);
        }
        failAll(ERROR_NOT_CONNECTED, message);
    }

    private void connected() {
        main.removeCallbacks(connectTimeout);
        state = LinkState.CONNECTED;
        for (BaseStateListener l : new ArrayList<>(connectListeners.values())) {
            l.onConnectSuc();
        }
        runNext();
    }

    private void linkLost() {
        closeGatt();
        state = LinkState.DISCONNECTED;
        for (BaseStateListener l : new ArrayList<>(connectListeners.values())) {
            l.onDisConnect();
        }
        failAll(ERROR_NOT_CONNECTED, "disconnected");
    }

    private void closeGatt() {
        if (gatt != null) {
            try {
                gatt.disconnect();
                gatt.close();
            } catch (SecurityException e) {
                Log.e(TAG, mac + " close " + e);
            }
        }
        gatt = null;
        writeCharacteristic = null;
    }

    /** Subscribes to the device's notifications; the link counts as open once that is written. */
    private void servicesDiscovered(BluetoothGatt g) {
        BluetoothGattService service = g.getService(UUID.fromString(SERVICE));
        BluetoothGattCharacteristic write = service == null ? null : service.getCharacteristic(UUID.fromString(WRITE));
        BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(UUID.fromString(NOTIFY));
        if (write == null || notify == null) {
            closeGatt();
            connectFailed(ERROR_NOT_CONNECTED, "service " + SERVICE + " not found");
            return;
        }
        writeCharacteristic = write;
        try {
            if (!g.setCharacteristicNotification(notify, true)) {
                closeGatt();
                connectFailed(ERROR_NOT_CONNECTED, "enable notification fail");
                return;
            }
            BluetoothGattDescriptor descriptor = notify.getDescriptor(CCCD);
            if (descriptor == null) {
                connected();
                return;
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!g.writeDescriptor(descriptor)) {
                closeGatt();
                connectFailed(ERROR_NOT_CONNECTED, "write descriptor fail");
            }
        } catch (SecurityException e) {
            closeGatt();
            connectFailed(ERROR_NOT_CONNECTED, String.valueOf(e.getMessage()));
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED && state == LinkState.CONNECTING) {
                        boolean started;
                        try {
                            started = status == BluetoothGatt.GATT_SUCCESS && g.discoverServices();
                        } catch (SecurityException e) {
                            started = false;
                        }
                        if (!started) {
                            closeGatt();
                            connectFailed(status == BluetoothGatt.GATT_SUCCESS ? ERROR_NOT_CONNECTED : status,
                                    "connect fail, gatt status " + status);
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        if (state == LinkState.CONNECTED) {
                            linkLost();
                        } else if (state == LinkState.CONNECTING) {
                            closeGatt();
                            connectFailed(status, "connect fail, gatt status " + status);
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt || state != LinkState.CONNECTING) {
                        return;
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        closeGatt();
                        connectFailed(status, "discover services fail, gatt status " + status);
                        return;
                    }
                    servicesDiscovered(g);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt || state != LinkState.CONNECTING) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        connected();
                    } else {
                        closeGatt();
                        connectFailed(status, "enable notification fail, gatt status " + status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt && status != BluetoothGatt.GATT_SUCCESS) {
                        writeFailed("write fail, gatt status " + status);
                    }
                }
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            received(g, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            received(g, characteristic, value);
        }

        private void received(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            if (!UUID.fromString(NOTIFY).equals(characteristic.getUuid()) || value == null) {
                return;
            }
            final byte[] piece = value.clone();
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt && state == LinkState.CONNECTED) {
                        onPiece(piece);
                    }
                }
            });
        }
    };

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            main.post(r);
        }
    }
}
