// Stands in for the scale SDK's internals (com.qingniu.scale.measure.ble; no registry serves them):
// one GATT link to a scale over android.bluetooth, shared by the SDK's scale services (BLE, WSP, VA,
// height and kitchen scales). The frame protocol below is the stand-in's own (the SDK's is not
// available); a test scale, or Robolectric's GATT shadows driven with these frames, speaks it back.
// Everything the scale reports goes out as the local broadcasts of BroadcastConst.
package com.qingniu.scale.measure.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.qnble.utils.QNLogUtils;
import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.config.WspUserDeleteConfig;
import com.qingniu.scale.constant.BroadcastConst;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.BleUser;
import com.qingniu.scale.model.ScaleMeasuredBean;
import com.qingniu.scale.model.WSPWiFIInfo;
import com.qingniu.scale.model.WspOTAInfo;
import com.qingniu.scale.wsp.model.send.VisitUser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * <b>GATT.</b> Service 0000fff0-0000-1000-8000-00805f9b34fb; the app writes frames to
 * 0000fff2-... and the scale sends frames as notifications of 0000fff1-... (switched on through its
 * client configuration descriptor 00002902-...). A frame is one command byte and its payload;
 * numbers are big-endian.
 * <p>
 * <b>App to scale</b> (sent in this order once notifications are on, where they apply):
 * <pre>
 * 0x01 unit            [u8 scale unit: 1 kg, 2 lb, 4 jin, 8 st]
 * 0x02 user            [u8 height cm][u8 gender 1 male][u8 age][u8 algorithm][u8 index][u16 key]
 *                      [u8 flags: 0x01 visitor, 0x02 sync user info, 0x04 body fat off,
 *                       0x08 indicator hidden, 0x10 weight hidden, 0x20 heart rate off]
 * 0x04 delete users    [u8 index]...
 * 0x0D settings        [u8 flags: 0x01 delay screen off, 0x02 eight electrodes,
 *                       0x04 visitor impedance adjust, 0x08 impedance disrupt][latitude]0x00[longitude]
 * 0x03 WiFi            [ssid]0x00[password]0x00[server url]0x00[firmware url]0x00[key]
 * 0x0C read SN
 * 0x09 OTA start       [u16 version][u32 length], then 0x0A OTA data [u16 block][up to 16 bytes]
 *                      for each block, then 0x0B OTA end
 * 0x05 factory reset, 0x06 switch user (payload of 0x02), 0x07 fat switch [u8 measure][u8 result],
 * 0x08 identify weight [u16 weight in 0.01 kg]    (sent when the app asks)
 * </pre>
 * <b>Scale to app:</b>
 * <pre>
 * 0x10 live weight     [u16 weight in 0.01 kg]
 * 0x11 result          [u16 weight in 0.01 kg][u16 R50][u16 R500][u8 heart rate]
 * 0x12 stored result   [u16 weight in 0.01 kg][u16 R50][u16 R500][u32 time in s since 1970]
 * 0x13 battery         [u8 percent, 0xFF unknown]
 * 0x14 state           [u8 one of BroadcastConst's STATE_ codes]
 * 0x15 serial number   [ASCII]
 * 0x16 user registered [u8 index, 0 failed]       0x17 users deleted [u8 0 ok]
 * 0x18 WiFi result     [u8 0 ok]                   0x19 visitor result [u8 0 ok]
 * 0x1A user info synced                            0x1B reset result [u8 0 ok]
 * 0x1C identify weight result [u8 0 ok]            0x1D user config result [u8 0 ok]
 * 0x1E height          [u16 height in 0.1 cm, 0xFFFF measurement failed]
 * 0x1F bow location    [ASCII]                     0x20 bow serial number [ASCII]
 * 0x21 kitchen weight  [u16 weight in 0.1 g][u8 1 steady]
 * 0x22 OTA result      [u8 0 accepted]
 * </pre>
 */
public class ScaleGattSession {
    private static final String TAG = "ScaleGattSession";

    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final int CMD_UNIT = 0x01;
    public static final int CMD_USER = 0x02;
    public static final int CMD_WIFI = 0x03;
    public static final int CMD_DELETE_USERS = 0x04;
    public static final int CMD_RESET = 0x05;
    public static final int CMD_SWITCH_USER = 0x06;
    public static final int CMD_FAT_SWITCH = 0x07;
    public static final int CMD_IDENTIFY_WEIGHT = 0x08;
    public static final int CMD_OTA_START = 0x09;
    public static final int CMD_OTA_DATA = 0x0A;
    public static final int CMD_OTA_END = 0x0B;
    public static final int CMD_READ_SN = 0x0C;
    public static final int CMD_SETTINGS = 0x0D;

    public static final int FRAME_LIVE_WEIGHT = 0x10;
    public static final int FRAME_RESULT = 0x11;
    public static final int FRAME_STORED = 0x12;
    public static final int FRAME_BATTERY = 0x13;
    public static final int FRAME_STATE = 0x14;
    public static final int FRAME_SN = 0x15;
    public static final int FRAME_USER_REGISTERED = 0x16;
    public static final int FRAME_USERS_DELETED = 0x17;
    public static final int FRAME_WIFI_RESULT = 0x18;
    public static final int FRAME_VISIT_RESULT = 0x19;
    public static final int FRAME_SYNC_COMPLETE = 0x1A;
    public static final int FRAME_RESET_RESULT = 0x1B;
    public static final int FRAME_IDENTIFY_RESULT = 0x1C;
    public static final int FRAME_CONFIG_RESULT = 0x1D;
    public static final int FRAME_HEIGHT = 0x1E;
    public static final int FRAME_BOW_LOCATION = 0x1F;
    public static final int FRAME_BOW_SN = 0x20;
    public static final int FRAME_KITCHEN_WEIGHT = 0x21;
    public static final int FRAME_OTA_RESULT = 0x22;

    private static final long CONNECT_TIMEOUT_MS = 15000;
    private static final int OTA_BLOCK = 16;

    private final Context context;
    private final BleScale scale;
    private final BleUser user;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<byte[]> queue = new ArrayDeque<>();

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private byte[] inFlight;
    private boolean ready;
    private boolean closed;
    private boolean liveWeightSeen;

    private int otaBlocks;
    private int otaBlocksSent;
    private boolean otaRunning;

    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            if (!ready && !closed) {
                QNLogUtils.logAndWrite(TAG, "connect timed out: " + scale.getMac());
                send(new Intent(BroadcastConst.ACTION_CONNECT_OUTTIME));
                close(true);
            }
        }
    };

    /**
     * @param user null for scales that take no user (kitchen scales)
     */
    public ScaleGattSession(Context context, BleScale scale, BleUser user) {
        this.context = context.getApplicationContext();
        this.scale = scale;
        this.user = user;
    }

    public BleScale getScale() {
        return scale;
    }

    public BleUser getUser() {
        return user;
    }

    /**
     * Starts connecting. Reports STATE_CONNECTING at once; false (with ACTION_ERROR) when
     * Bluetooth or the MAC is not usable.
     */
    public boolean connect() {
        sendState(BroadcastConst.STATE_CONNECTING);
        BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(context);
        if (adapter == null || !BleUtils.isEnable(context) || scale.getMac() == null
                || !BluetoothAdapter.checkBluetoothAddress(scale.getMac())) {
            sendError(BroadcastConst.ERROR_BLUETOOTH_UNAVAILABLE);
            close(true);
            return false;
        }
        try {
            BluetoothDevice device = adapter.getRemoteDevice(scale.getMac());
            BluetoothGatt connection;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connection = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
            } else {
                connection = device.connectGatt(context, false, callback);
            }
            synchronized (this) {
                gatt = connection;
            }
            if (connection == null) {
                sendError(BroadcastConst.ERROR_CONNECT_FAIL);
                close(true);
                return false;
            }
        } catch (SecurityException e) {
            QNLogUtils.logAndWrite(TAG, "no permission to connect: " + e.getMessage());
            sendError(BroadcastConst.ERROR_PERMISSION);
            close(true);
            return false;
        }
        handler.postDelayed(connectTimeout, CONNECT_TIMEOUT_MS);
        return true;
    }

    /**
     * Disconnects and closes the link; reports STATE_DISCONNECTING then STATE_DISCONNECTED.
     */
    public void disconnect() {
        synchronized (this) {
            if (closed) {
                return;
            }
        }
        sendState(BroadcastConst.STATE_DISCONNECTING);
        close(true);
    }

    /**
     * Queues a frame for the scale. False when the link is not ready.
     */
    public boolean write(byte[] frame) {
        synchronized (this) {
            if (!ready || closed || frame == null || frame.length == 0) {
                return false;
            }
            queue.add(frame.clone());
        }
        pump();
        return true;
    }

    public static byte[] userFrame(int command, BleUser user) {
        int flags = (user.isVisitorMode() ? 0x01 : 0)
                | (user.isNeedSyncUserInfo() ? 0x02 : 0)
                | (user.isCloseMeasureBodyFat() ? 0x04 : 0)
                | (user.isHideIndicator() ? 0x08 : 0)
                | (user.isHideWeight() ? 0x10 : 0)
                | (user.isCloseHeartRate() ? 0x20 : 0);
        int key = Math.max(0, user.getUserKey());
        return new byte[]{(byte) command, (byte) user.getHeight(), (byte) user.getGender(),
                (byte) user.calcAge(), (byte) user.getAlgorithm(), (byte) Math.max(0, user.getUserIndex()),
                (byte) (key >> 8), (byte) key, (byte) flags};
    }

    public static byte[] deleteFrame(List<Integer> indexes) {
        byte[] frame = new byte[indexes.size() + 1];
        frame[0] = CMD_DELETE_USERS;
        for (int i = 0; i < indexes.size(); i++) {
            frame[i + 1] = (byte) (int) indexes.get(i);
        }
        return frame;
    }

    private void onReady() {
        send(new Intent(BroadcastConst.ACTION_ON_START_INTERACTING));
        send(new Intent(BroadcastConst.ACTION_DEVICE_READY));
        List<byte[]> frames = new ArrayList<>();
        frames.add(new byte[]{CMD_UNIT, (byte) ScaleConfigManager.getInstance().getScaleConfig().getScaleUnit()});
        if (user != null) {
            frames.add(userFrame(CMD_USER, user));
        }
        List<VisitUser> deletes = WspUserDeleteConfig.getInstance().takeDeleteUsers();
        if (!deletes.isEmpty()) {
            List<Integer> indexes = new ArrayList<>();
            for (VisitUser visitUser : deletes) {
                indexes.add(visitUser.getUserIndex());
            }
            frames.add(deleteFrame(indexes));
        }
        if (scale.getScaleCategory() >= 128 || scale.isDelayScreenOff() || scale.isSupportBow()) {
            frames.add(settingsFrame());
        }
        WSPWiFIInfo wifi = scale.getWspWiFIInfo();
        if (wifi != null) {
            sendState(BroadcastConst.STATE_WIFI_START);
            frames.add(text(CMD_WIFI, wifi.getWifiName(), wifi.getWifiPassword(), wifi.getServerUrl(),
                    wifi.getFotaUrl(), wifi.getEncryptionKey()));
        }
        if (scale.isReadSN() && scale.isSupportWSPReadSN()) {
            frames.add(new byte[]{CMD_READ_SN});
        }
        WspOTAInfo ota = scale.getWspOTAInfo();
        if (ota != null && ota.getOTAData() != null && ota.getOTAData().length > 0) {
            frames.addAll(otaFrames(ota));
        }
        synchronized (this) {
            queue.addAll(frames);
        }
        pump();
    }

    private byte[] settingsFrame() {
        int flags = (scale.isDelayScreenOff() ? 0x01 : 0)
                | (scale.isSupportWSPEight() ? 0x02 : 0)
                | (scale.isSupportVisitorResistanceAdjust() ? 0x04 : 0)
                | (scale.isResistanceDisrupt() ? 0x08 : 0);
        byte[] coordinates = text(0, scale.getLatitude(), scale.getLongitude());
        byte[] frame = new byte[coordinates.length + 1];
        frame[0] = CMD_SETTINGS;
        frame[1] = (byte) flags;
        System.arraycopy(coordinates, 1, frame, 2, coordinates.length - 1);
        return frame;
    }

    private List<byte[]> otaFrames(WspOTAInfo ota) {
        byte[] data = ota.getOTAData();
        List<byte[]> frames = new ArrayList<>();
        int version = ota.getOTAVer();
        int length = data.length;
        frames.add(new byte[]{CMD_OTA_START, (byte) (version >> 8), (byte) version,
                (byte) (length >> 24), (byte) (length >> 16), (byte) (length >> 8), (byte) length});
        int block = 0;
        for (int offset = 0; offset < length; offset += OTA_BLOCK, block++) {
            int size = Math.min(OTA_BLOCK, length - offset);
            byte[] frame = new byte[size + 3];
            frame[0] = CMD_OTA_DATA;
            frame[1] = (byte) (block >> 8);
            frame[2] = (byte) block;
            System.arraycopy(data, offset, frame, 3, size);
            frames.add(frame);
        }
        frames.add(new byte[]{CMD_OTA_END});
        synchronized (this) {
            otaBlocks = block;
            otaBlocksSent = 0;
            otaRunning = true;
        }
        send(new Intent(BroadcastConst.ACTION_OTA_START));
        return frames;
    }

    private static byte[] text(int command, String... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(command);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                out.write(0);
            }
            byte[] bytes = (parts[i] == null ? "" : parts[i]).getBytes(StandardCharsets.UTF_8);
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    private void pump() {
        BluetoothGatt connection;
        BluetoothGattCharacteristic characteristic;
        byte[] frame;
        synchronized (this) {
            if (inFlight != null || queue.isEmpty() || closed || gatt == null || writeCharacteristic == null) {
                return;
            }
            frame = queue.poll();
            inFlight = frame;
            connection = gatt;
            characteristic = writeCharacteristic;
        }
        boolean started;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                started = connection.writeCharacteristic(characteristic, frame,
                        BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothGatt.GATT_SUCCESS;
            } else {
                characteristic.setValue(frame);
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                started = connection.writeCharacteristic(characteristic);
            }
        } catch (SecurityException e) {
            started = false;
        }
        if (!started) {
            QNLogUtils.logAndWrite(TAG, "write failed, command " + (frame[0] & 0xFF));
            synchronized (this) {
                inFlight = null;
            }
            writeFailed(frame);
            pump();
        }
    }

    private void onWritten(boolean success) {
        byte[] frame;
        synchronized (this) {
            frame = inFlight;
            inFlight = null;
        }
        if (frame != null) {
            if (!success) {
                writeFailed(frame);
            } else if ((frame[0] & 0xFF) == CMD_OTA_DATA) {
                int progress;
                boolean first;
                synchronized (this) {
                    otaBlocksSent++;
                    first = otaBlocksSent == 1;
                    progress = otaBlocks == 0 ? 100 : otaBlocksSent * 100 / otaBlocks;
                }
                if (first) {
                    send(new Intent(BroadcastConst.ACTION_OTA_UPGRADING));
                }
                Intent intent = new Intent(BroadcastConst.ACTION_OTA_PROGRESS);
                intent.putExtra(BroadcastConst.EXTRA_PROGRESS, progress);
                send(intent);
            }
        }
        pump();
    }

    private void writeFailed(byte[] frame) {
        int command = frame[0] & 0xFF;
        if (command == CMD_OTA_START || command == CMD_OTA_DATA || command == CMD_OTA_END) {
            synchronized (this) {
                if (!otaRunning) {
                    return;
                }
                otaRunning = false;
                // The remaining blocks of a broken upgrade are dropped.
                List<byte[]> rest = new ArrayList<>(queue);
                queue.clear();
                for (byte[] pending : rest) {
                    int c = pending[0] & 0xFF;
                    if (c != CMD_OTA_DATA && c != CMD_OTA_END) {
                        queue.add(pending);
                    }
                }
            }
            Intent intent = new Intent(BroadcastConst.ACTION_OTA_FAILED);
            intent.putExtra(BroadcastConst.EXTRA_ERROR_CODE, BroadcastConst.ERROR_WRITE_FAIL);
            send(intent);
        } else {
            sendError(BroadcastConst.ERROR_WRITE_FAIL);
        }
    }

    private void onFrame(byte[] frame) {
        if (frame == null || frame.length == 0) {
            return;
        }
        int command = frame[0] & 0xFF;
        boolean va = scale.getScaleCategory() == 128 || scale.getScaleCategory() == 129;
        switch (command) {
            case FRAME_LIVE_WEIGHT: {
                if (frame.length < 3) {
                    return;
                }
                if (!liveWeightSeen) {
                    liveWeightSeen = true;
                    sendState(BroadcastConst.STATE_REAL_TIME);
                }
                Intent intent = new Intent(BroadcastConst.ACTION_GET_REAL_TIME_WEIGHT);
                intent.putExtra(BroadcastConst.EXTRA_WEIGHT, u16(frame, 1) / 100.0);
                send(intent);
                break;
            }
            case FRAME_RESULT: {
                if (frame.length < 8) {
                    return;
                }
                liveWeightSeen = false;
                BleScaleData data = data(u16(frame, 1) / 100.0, u16(frame, 3), u16(frame, 5), new Date(), false);
                data.setHeartRate(frame[7] & 0xFF);
                ScaleMeasuredBean bean = new ScaleMeasuredBean();
                bean.setData(data);
                bean.setUser(user);
                Intent intent = new Intent(BroadcastConst.ACTION_GET_REAL_TIME_DATA);
                intent.putExtra(BroadcastConst.EXTRA_MEASURED_BEAN, bean);
                send(intent);
                sendState(BroadcastConst.STATE_MEASURE_COMPLETED);
                break;
            }
            case FRAME_STORED: {
                if (frame.length < 11) {
                    return;
                }
                long seconds = ((long) u16(frame, 7) << 16) | u16(frame, 9);
                ArrayList<BleScaleData> list = new ArrayList<>();
                list.add(data(u16(frame, 1) / 100.0, u16(frame, 3), u16(frame, 5), new Date(seconds * 1000), true));
                Intent intent = new Intent(BroadcastConst.ACTION_GET_STORE_DATA);
                intent.putExtra(BroadcastConst.EXTRA_STORE_DATA, list);
                send(intent);
                break;
            }
            case FRAME_BATTERY: {
                if (frame.length < 2) {
                    return;
                }
                int percent = frame[1] & 0xFF;
                Intent intent = new Intent(BroadcastConst.ACTION_GET_BATTERY_DATA);
                intent.putExtra(BroadcastConst.EXTRA_BATTERY, percent == 0xFF ? -1 : percent);
                send(intent);
                break;
            }
            case FRAME_STATE:
                if (frame.length >= 2) {
                    sendState(frame[1] & 0xFF);
                }
                break;
            case FRAME_SN:
                sendText(BroadcastConst.ACTION_GET_SN, frame);
                break;
            case FRAME_BOW_LOCATION:
                sendText(BroadcastConst.ACTION_GET_WSP_BOW_LOCATION, frame);
                break;
            case FRAME_BOW_SN:
                sendText(BroadcastConst.ACTION_GET_WSP_BOW_SN, frame);
                break;
            case FRAME_USER_REGISTERED: {
                int index = frame.length >= 2 ? frame[1] & 0xFF : 0;
                Intent intent = new Intent(va ? BroadcastConst.ACTION_VA_USER_REGISTER_DATA
                        : BroadcastConst.ACTION_GET_USER_REGISTER_DATA);
                intent.putExtra(BroadcastConst.EXTRA_SUCCESS, index > 0);
                intent.putExtra(BroadcastConst.EXTRA_USER_INDEX, index);
                send(intent);
                break;
            }
            case FRAME_USERS_DELETED:
                sendResult(va ? BroadcastConst.ACTION_VA_USER_DELETE_DATA
                        : BroadcastConst.ACTION_GET_USER_DELETE_DATA, frame);
                break;
            case FRAME_VISIT_RESULT:
                sendResult(va ? BroadcastConst.ACTION_VA_USER_VISIT_DATA
                        : BroadcastConst.ACTION_GET_USER_VISIT_DATA, frame);
                break;
            case FRAME_WIFI_RESULT:
                sendState(frame.length >= 2 && frame[1] == 0
                        ? BroadcastConst.STATE_WIFI_SUCCESS : BroadcastConst.STATE_WIFI_FAIL);
                break;
            case FRAME_SYNC_COMPLETE:
                send(new Intent(BroadcastConst.ACTION_ON_SYNC_USER_INFO_COMPLETE));
                break;
            case FRAME_RESET_RESULT:
                sendResult(BroadcastConst.ACTION_GET_WSP_RESET_RESULT, frame);
                break;
            case FRAME_IDENTIFY_RESULT:
                sendResult(BroadcastConst.ACTION_UPDATE_IDENTIFY_WEIGHT_RESULT, frame);
                break;
            case FRAME_CONFIG_RESULT:
                sendResult(BroadcastConst.ACTION_SET_USER_SCALE_CONFIG_RESULT, frame);
                break;
            case FRAME_HEIGHT:
                if (frame.length >= 3 && u16(frame, 1) == 0xFFFF) {
                    send(new Intent(BroadcastConst.ACTION_MEASURE_HEIGHT_FAIL));
                } else if (frame.length >= 3) {
                    QNLogUtils.logAndWrite(TAG, "height: " + u16(frame, 1) / 10.0 + " cm");
                }
                break;
            case FRAME_KITCHEN_WEIGHT: {
                if (frame.length < 4) {
                    return;
                }
                Intent intent = new Intent(BroadcastConst.ACTION_GET_FOOD_SCALE_DATA);
                intent.putExtra(BroadcastConst.EXTRA_WEIGHT, u16(frame, 1) / 10.0);
                intent.putExtra(BroadcastConst.EXTRA_STEADY, frame[3] == 1);
                send(intent);
                break;
            }
            case FRAME_OTA_RESULT: {
                boolean running;
                synchronized (this) {
                    running = otaRunning;
                    otaRunning = false;
                }
                if (!running) {
                    return;
                }
                if (frame.length >= 2 && frame[1] == 0) {
                    send(new Intent(BroadcastConst.ACTION_OTA_COMPLETED));
                } else {
                    Intent intent = new Intent(BroadcastConst.ACTION_OTA_FAILED);
                    intent.putExtra(BroadcastConst.EXTRA_ERROR_CODE, BroadcastConst.ERROR_OTA_REJECTED);
                    send(intent);
                }
                break;
            }
            default:
                QNLogUtils.log(TAG, "unknown frame " + command);
                break;
        }
    }

    private BleScaleData data(double weight, int r50, int r500, Date time, boolean stored) {
        BleScaleData data = new BleScaleData();
        data.setMac(scale.getMac());
        data.setWeight(weight);
        data.setResistance50(r50);
        data.setResistance500(r500);
        data.setTrueResistance50(r50);
        data.setTrueResistance500(r500);
        data.setMeasureTime(time);
        data.setMethod(scale.getAlgorithm());
        data.setHasMeasured(stored);
        return data;
    }

    private static int u16(byte[] frame, int offset) {
        return ((frame[offset] & 0xFF) << 8) | (frame[offset + 1] & 0xFF);
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (status != BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_CONNECTED) {
                sendError(BroadcastConst.ERROR_CONNECT_FAIL);
                close(true);
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                sendState(BroadcastConst.STATE_CONNECTED);
                try {
                    if (!g.discoverServices()) {
                        sendError(BroadcastConst.ERROR_SERVICE_NOT_FOUND);
                        close(true);
                    }
                } catch (SecurityException e) {
                    sendError(BroadcastConst.ERROR_PERMISSION);
                    close(true);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                close(true);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            send(new Intent(BroadcastConst.ACTION_SERVICES_DISCOVERED));
            BluetoothGattService service = g.getService(SERVICE_UUID);
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
            BluetoothGattCharacteristic write = service == null ? null : service.getCharacteristic(WRITE_UUID);
            if (status != BluetoothGatt.GATT_SUCCESS || notify == null || write == null) {
                sendError(BroadcastConst.ERROR_SERVICE_NOT_FOUND);
                disconnect();
                return;
            }
            synchronized (ScaleGattSession.this) {
                writeCharacteristic = write;
            }
            try {
                g.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor descriptor = notify.getDescriptor(CCCD_UUID);
                boolean started = false;
                if (descriptor != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        started = g.writeDescriptor(descriptor,
                                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == BluetoothGatt.GATT_SUCCESS;
                    } else {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        started = g.writeDescriptor(descriptor);
                    }
                }
                if (!started) {
                    // Without a descriptor write to wait for, the link is usable at once.
                    becomeReady();
                }
            } catch (SecurityException e) {
                sendError(BroadcastConst.ERROR_PERMISSION);
                disconnect();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (CCCD_UUID.equals(descriptor.getUuid())) {
                becomeReady();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            onWritten(status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            if (NOTIFY_UUID.equals(characteristic.getUuid())) {
                onFrame(value);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && NOTIFY_UUID.equals(characteristic.getUuid())) {
                onFrame(characteristic.getValue());
            }
        }
    };

    private void becomeReady() {
        synchronized (this) {
            if (ready || closed) {
                return;
            }
            ready = true;
        }
        handler.removeCallbacks(connectTimeout);
        onReady();
    }

    private void close(boolean report) {
        BluetoothGatt connection;
        boolean otaWasRunning;
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            ready = false;
            connection = gatt;
            gatt = null;
            queue.clear();
            inFlight = null;
            otaWasRunning = otaRunning;
            otaRunning = false;
        }
        handler.removeCallbacks(connectTimeout);
        if (connection != null) {
            try {
                connection.disconnect();
                connection.close();
            } catch (SecurityException e) {
                QNLogUtils.logAndWrite(TAG, "close: " + e.getMessage());
            }
        }
        if (otaWasRunning) {
            Intent intent = new Intent(BroadcastConst.ACTION_OTA_FAILED);
            intent.putExtra(BroadcastConst.EXTRA_ERROR_CODE, BroadcastConst.ERROR_CONNECT_FAIL);
            send(intent);
        }
        if (report) {
            sendState(BroadcastConst.STATE_DISCONNECTED);
        }
    }

    private void sendState(int state) {
        Intent intent = new Intent(BroadcastConst.ACTION_CONNECTION_STATE);
        intent.putExtra(BroadcastConst.EXTRA_STATE, state);
        send(intent);
    }

    private void sendError(int code) {
        Intent intent = new Intent(BroadcastConst.ACTION_ERROR);
        intent.putExtra(BroadcastConst.EXTRA_ERROR_CODE, code);
        send(intent);
    }

    private void sendText(String action, byte[] frame) {
        Intent intent = new Intent(action);
        intent.putExtra(BroadcastConst.EXTRA_TEXT,
                new String(frame, 1, frame.length - 1, StandardCharsets.UTF_8));
        send(intent);
    }

    private void sendResult(String action, byte[] frame) {
        Intent intent = new Intent(action);
        intent.putExtra(BroadcastConst.EXTRA_SUCCESS, frame.length >= 2 && frame[1] == 0);
        send(intent);
    }

    private void send(Intent intent) {
        intent.putExtra(BroadcastConst.EXTRA_MAC, scale.getMac());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
