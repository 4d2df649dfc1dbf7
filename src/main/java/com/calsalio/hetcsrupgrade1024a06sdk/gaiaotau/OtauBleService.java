/*
 * Runs a CSR102x upgrade for a bound client. connectToDevice opens GATT, and service discovery
 * finds the GAIA endpoints. Enabling response notifications and registering for VMU_PACKET events
 * then settle whether an upgrade is supported. startUpgrade passes the image to UpgradeManager
 * once VM_UPGRADE_CONNECT is acknowledged. Two queues keep traffic serial: commandQueue holds each
 * GAIA command until the previous one is acknowledged or times out, and writeQueue holds raw
 * writes until the previous GATT write completes. All state is touched on the main thread, where
 * every GATT callback and UpgradeManager message is posted. When the device reboots into the new
 * image, the link reopens with auto-connect and the session resumes.
 */
package com.calsalio.hetcsrupgrade1024a06sdk.gaiaotau;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.hetcsrupgrade1024a06sdk.vmupgrade.UpgradeManager;
import com.calsalio.hetcsrupgrade1024a06sdk.vmupgrade.UploadProgress;
import com.calsalio.log.Logc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Over-the-air upgrade of CSR102x devices through the GAIA service over BLE. GAIA packets are
 * vendor id (2 bytes), command id (2 bytes) and payload, written to the command characteristic;
 * answers come as notifications of the response characteristic. A command is acknowledged with
 * its id plus 0x8000 and a status byte, and the VM upgrade messages of {@link UpgradeManager}
 * travel in VM_UPGRADE_CONTROL commands and VMU_PACKET event notifications.
 * <br>Events go to every handler added with {@link #addHandler(Handler)}, with what one of the
 * MESSAGE_ codes below. Every GATT event is handled on the main thread.
 */
public class OtauBleService extends Service implements UpgradeManager.UpgradeListener {

    /**
     * obj: Integer, 1 when the device has the GAIA service, else 0
     */
    public static final int MESSAGE_GAIA_SUPPORT = 1;
    /**
     * obj: Integer, 1 when the device accepts VM upgrade notifications, else 0
     */
    public static final int MESSAGE_UPGRADE_SUPPORT = 2;
    /**
     * obj is null. This is sent right after VM_UPGRADE_DISCONNECT is queued, not after it is
     * acknowledged.
     */
    public static final int MESSAGE_UPGRADE_FINISHED = 3;
    /**
     * obj: Integer, the confirmation type to answer with {@link #sendConfirmation(int, boolean)}
     */
    public static final int MESSAGE_UPGRADE_REQUEST_CONFIRMATION = 4;
    /**
     * obj: Integer, the step (0 data transfer, 1 validation, 2 transfer complete, 3 in progress,
     * 4 commit)
     */
    public static final int MESSAGE_UPGRADE_STEP_HAS_CHANGED = 5;
    /**
     * obj: String, the error
     */
    public static final int MESSAGE_UPGRADE_ERROR = 6;
    /**
     * obj: UploadProgress
     */
    public static final int MESSAGE_UPGRADE_UPLOAD_PROGRESS = 7;
    /**
     * obj: Boolean, whether the device has the data endpoint for RWCP
     */
    public static final int MESSAGE_RWCP_SUPPORTED = 9;

    /**
     * The upgrade needs only the command and response endpoints; the data endpoint is probed only
     * to report MESSAGE_RWCP_SUPPORTED.
     */
    private static final UUID GAIA_SERVICE = UUID.fromString("00001100-d102-11e1-9b23-00025b00a5a5");
    private static final UUID GAIA_COMMAND_ENDPOINT = UUID.fromString("00001101-d102-11e1-9b23-00025b00a5a5");
    private static final UUID GAIA_RESPONSE_ENDPOINT = UUID.fromString("00001102-d102-11e1-9b23-00025b00a5a5");
    private static final UUID GAIA_DATA_ENDPOINT = UUID.fromString("00001103-d102-11e1-9b23-00025b00a5a5");
    /**
     * Standard descriptor through which onServicesReady switches on notifications of the response
     * endpoint.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Written big-endian into the first two bytes of every packet, so 0x000A becomes 00 0A.
     */
    private static final int VENDOR_QUALCOMM = 0x000A;
    /**
     * Set on the command id of an acknowledgement: the acknowledgement of VM_UPGRADE_CONTROL
     * 0x0642 arrives as 0x8642, and onGaiaPacket clears the bit to match it against
     * pendingCommand.
     */
    private static final int ACKNOWLEDGMENT_MASK = 0x8000;
    private static final int COMMAND_VM_UPGRADE_CONNECT = 0x0640;
    private static final int COMMAND_VM_UPGRADE_DISCONNECT = 0x0641;
    private static final int COMMAND_VM_UPGRADE_CONTROL = 0x0642;
    private static final int COMMAND_REGISTER_NOTIFICATION = 0x4001;
    private static final int COMMAND_EVENT_NOTIFICATION = 0x4003;
    /**
     * The only event registered for and the only one whose payload goes on to UpgradeManager;
     * other events are acknowledged and then dropped.
     */
    private static final int EVENT_VMU_PACKET = 0x12;
    private static final int STATUS_SUCCESS = 0x00;
    /**
     * Accepted as success for VM_UPGRADE_CONNECT, so resuming a session the device still holds
     * does not fail.
     */
    private static final int STATUS_INCORRECT_STATE = 0x06;
    private static final int GAIA_HEADER_LENGTH = 4;

    /**
     * Milliseconds to wait for an acknowledgement before commandTimeout frees the command slot.
     */
    private static final int COMMAND_TIME_OUT = 10 * 1000;
    /**
     * The default BLE ATT MTU. It changes only when onMtuChanged reports success, and startUpgrade
     * sizes data packets from it.
     */
    private static final int DEFAULT_MTU = 23;

    private final IBinder binder = new LocalBinder();
    /**
     * Copy-on-write, so sendMessage iterates over a snapshot while handlers are added or removed.
     */
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    /**
     * Single thread for all state: GATT callbacks, UpgradeManager messages and the command timeout
     * all run through it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created with this service as its listener, so its messages and events come back through
     * sendUpgradeMessage and the other listener methods below.
     */
    private final UpgradeManager upgradeManager = new UpgradeManager(this);

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic commandCharacteristic;
    private BluetoothGattCharacteristic responseCharacteristic;
    /**
     * gaiaSupported is set by service discovery, and upgradeSupported by the REGISTER_NOTIFICATION
     * acknowledgement or by a failure on the way; startUpgrade needs both, plus an open gatt.
     */
    private boolean gaiaSupported;
    private boolean upgradeSupported;
    /**
     * Set by disconnectDevice, so the loss of the link is not taken for the reboot of the device.
     */
    private boolean explicitDisconnect;
    private int mtu = DEFAULT_MTU;
    /**
     * The image of startUpgrade, until VM_UPGRADE_CONNECT is acknowledged.
     */
    private byte[] pendingFile;

    /**
     * GATT writes go one at a time.
     */
    private final LinkedList<byte[]> writeQueue = new LinkedList<>();
    /**
     * True while a descriptor or characteristic write is outstanding. onDescriptorWrite and
     * onCharacteristicWrite clear it, then writeNext sends the next queued write.
     */
    private boolean isWriting;
    /**
     * GAIA commands go one at a time, each after the acknowledgement of the previous one.
     */
    private final LinkedList<byte[]> commandQueue = new LinkedList<>();
    /**
     * Id of the command awaiting its acknowledgement, or -1 when the slot is free;
     * acknowledgements for any other id are ignored.
     */
    private int pendingCommand = -1;

    /**
     * Returned by onBind, so a bound client gets the service object itself and calls its public
     * methods directly.
     */
    public class LocalBinder extends Binder {
        public OtauBleService getService() {
            return OtauBleService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Falls back to the default adapter when the system service is unavailable; a null adapter
        // makes connectToDevice return false.
        bluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void addHandler(Handler handler) {
        // Duplicates are skipped so a handler does not get each message twice.
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    /**
     * Opens the GATT link; MESSAGE_GAIA_SUPPORT and MESSAGE_UPGRADE_SUPPORT follow once the
     * services are known.
     *
     * @return whether the connection was started
     */
    public boolean connectToDevice(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null || bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return false;
        }
        // explicitDisconnect is cleared and any previous link closed first, so callbacks of the
        // old BluetoothGatt no longer match gatt and are dropped.
        explicitDisconnect = false;
        closeGatt();
        device = bluetoothDevice;
        // autoConnect false makes a direct connection attempt; only the reconnection after a
        // reboot uses autoConnect true.
        gatt = openGatt(false);
        return gatt != null;
    }

    /**
     * Starts sending the image. Needs a connected device that supports the upgrade; otherwise, or
     * when the file cannot be read, MESSAGE_UPGRADE_ERROR is sent.
     */
    public void startUpgrade(File file) {
        // A second call while an image waits for VM_UPGRADE_CONNECT or is being sent is ignored,
        // with no error message.
        if (upgradeManager.isUpgrading() || pendingFile != null) {
            Logc.d("upgrade already running");
            return;
        }
        byte[] image;
        try {
            // The file is read before the link is checked, so a missing file is reported even for
            // a device that is not ready.
            image = readFile(file);
        } catch (IOException e) {
            onUpgradeError("read file error: " + e.getMessage());
            return;
        }
        if (gatt == null || !gaiaSupported || !upgradeSupported) {
            onUpgradeError("device not ready for upgrade");
            return;
        }
        // ATT header 3, GAIA header 4, upgrade message header 3 and the last-packet flag 1.
        upgradeManager.setMaxDataSize(mtu - 11);
        // With the default MTU of 23, the data size set above is 12 bytes per packet. The image
        // then waits here until the CONNECT acknowledgement in onAcknowledgement hands it to
        // upgradeManager.start.
        pendingFile = image;
        queueCommand(COMMAND_VM_UPGRADE_CONNECT, new byte[0]);
    }

    /**
     * Answer to MESSAGE_UPGRADE_REQUEST_CONFIRMATION.
     */
    public void sendConfirmation(int type, boolean accept) {
        upgradeManager.sendConfirmation(type, accept);
    }

    public void abortUpgrade() {
        // Clearing pendingFile also cancels an upgrade whose CONNECT is not yet acknowledged,
        // since that acknowledgement then finds no image to start.
        pendingFile = null;
        upgradeManager.abort();
    }

    public void disconnectDevice() {
        // Set before closing, so onLinkLost treats this loss neither as a reboot nor as an error.
        explicitDisconnect = true;
        pendingFile = null;
        upgradeManager.stop();
        closeGatt();
    }

    @Override
    public void onDestroy() {
        disconnectDevice();
        // Drops posted GATT events and any pending timeout so none of them runs on the destroyed
        // service.
        mainHandler.removeCallbacksAndMessages(null);
        handlers.clear();
        super.onDestroy();
    }

    // ---------------------------------------------------------------- UpgradeManager.UpgradeListener

    @Override
    public void sendUpgradeMessage(final byte[] message) {
        // UpgradeManager may call from a waiting thread; the queues belong to the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each message becomes one VM_UPGRADE_CONTROL command, and its acknowledgement
                // calls upgradeManager.onMessageSent.
                queueCommand(COMMAND_VM_UPGRADE_CONTROL, message);
            }
        });
    }

    @Override
    public void onUploadProgress(UploadProgress progress) {
        sendMessage(MESSAGE_UPGRADE_UPLOAD_PROGRESS, progress);
    }

    @Override
    public void onStepChanged(int step) {
        sendMessage(MESSAGE_UPGRADE_STEP_HAS_CHANGED, step);
    }

    @Override
    public void askConfirmationFor(int type) {
        sendMessage(MESSAGE_UPGRADE_REQUEST_CONFIRMATION, type);
    }

    @Override
    public void onUpgradeError(String error) {
        // Also called for failures detected in this class (link loss, timeouts, refused commands,
        // unreadable file), not only by UpgradeManager.
        Logc.e("upgrade error: " + error);
        pendingFile = null;
        upgradeManager.stop();
        sendMessage(MESSAGE_UPGRADE_ERROR, error);
    }

    @Override
    public void onUpgradeComplete() {
        // Queued before the finish message. A timeout of this command is not reported as an error,
        // so a missing answer here ends nothing.
        queueCommand(COMMAND_VM_UPGRADE_DISCONNECT, new byte[0]);
        sendMessage(MESSAGE_UPGRADE_FINISHED, null);
    }

    @Override
    public void onUpgradeAborted() {
        queueCommand(COMMAND_VM_UPGRADE_DISCONNECT, new byte[0]);
    }

    // ---------------------------------------------------------------- link

    private BluetoothGatt openGatt(boolean autoConnect) {
        // From Android M on, the LE transport is requested explicitly rather than left for the
        // stack to choose.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return device.connectGatt(this, autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE);
        }
        return device.connectGatt(this, autoConnect, gattCallback);
    }

    private void closeGatt() {
        // Resets the command slot, the write flag, both queues and the endpoints, so the next link
        // starts from empty queues.
        mainHandler.removeCallbacks(commandTimeout);
        writeQueue.clear();
        commandQueue.clear();
        isWriting = false;
        pendingCommand = -1;
        commandCharacteristic = null;
        responseCharacteristic = null;
        if (gatt != null) {
            // gatt is then set to null, so callbacks already posted for this object fail the
            // identity check and are dropped.
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    private void onServicesReady(int status) {
        // The service is looked up only after successful discovery. Otherwise the endpoints stay
        // null from closeGatt, and gaiaSupported becomes false.
        BluetoothGattService service = (gatt != null && status == BluetoothGatt.GATT_SUCCESS) ? gatt.getService(GAIA_SERVICE) : null;
        if (service != null) {
            commandCharacteristic = service.getCharacteristic(GAIA_COMMAND_ENDPOINT);
            responseCharacteristic = service.getCharacteristic(GAIA_RESPONSE_ENDPOINT);
        }
        gaiaSupported = commandCharacteristic != null && responseCharacteristic != null;
        // During an upgrade this discovery follows the reconnection after a reboot. The support
        // messages meant for a first connection are then held back, and any failure ends the
        // upgrade instead.
        boolean reconnecting = upgradeManager.isUpgrading();
        if (!reconnecting) {
            sendMessage(MESSAGE_GAIA_SUPPORT, gaiaSupported ? 1 : 0);
        }
        if (!gaiaSupported) {
            upgradeSupported = false;
            if (reconnecting) {
                onUpgradeError("GAIA service not found after reconnection");
            } else {
                sendMessage(MESSAGE_UPGRADE_SUPPORT, 0);
            }
            return;
        }
        if (!reconnecting) {
            // service is non-null here: both endpoints are set only when the service was found,
            // and closeGatt cleared them before this link.
            sendMessage(MESSAGE_RWCP_SUPPORTED, service.getCharacteristic(GAIA_DATA_ENDPOINT) != null);
        }

        // Answers arrive as notifications of the response endpoint.
        gatt.setCharacteristicNotification(responseCharacteristic, true);
        // The descriptor write counts as the outstanding write, so queued commands wait until
        // onDescriptorWrite reports. If it cannot be started, support is settled at once as false.
        BluetoothGattDescriptor descriptor = responseCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        boolean written = false;
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            written = gatt.writeDescriptor(descriptor);
        }
        if (written) {
            isWriting = true;
        } else {
            onNotificationsReady(false);
        }
    }

    private void onNotificationsReady(boolean success) {
        if (success) {
            // Registering for VMU_PACKET events is the final check; its acknowledgement sets
            // upgradeSupported.
            queueCommand(COMMAND_REGISTER_NOTIFICATION, new byte[]{EVENT_VMU_PACKET});
        } else {
            upgradeSupported = false;
            if (upgradeManager.isUpgrading()) {
                onUpgradeError("can't enable GAIA notifications");
            } else {
                sendMessage(MESSAGE_UPGRADE_SUPPORT, 0);
            }
        }
    }

    private void onLinkLost() {
        closeGatt();
        if (explicitDisconnect) {
            return;
        }
        if (upgradeManager.isWaitingForReboot()) {
            // The device restarts into the new image; the link comes back by itself.
            Logc.d("device rebooting, waiting for it to come back");
            // autoConnect true lets the stack wait for the device to come back instead of failing
            // after one attempt. The following discovery runs onServicesReady in reconnecting
            // mode.
            gatt = openGatt(true);
        } else if (upgradeManager.isUpgrading() || pendingFile != null) {
            // Losing the link at any other time, with an image pending or being sent, ends the
            // upgrade; with neither, the link is only closed.
            onUpgradeError("device disconnected");
        }
    }

    // ---------------------------------------------------------------- GAIA

    private void queueCommand(int command, byte[] payload) {
        // Every command passes through the queue even when the slot is free, so commands are sent
        // in the order they are queued.
        commandQueue.add(gaiaPacket(command, payload));
        sendNextCommand();
    }

    private void sendNextCommand() {
        if (pendingCommand != -1 || commandQueue.isEmpty()) {
            return;
        }
        byte[] packet = commandQueue.poll();
        // The id is read back from bytes 2 and 3 of the packet, so 00 0A 06 42 gives 0x0642.
        pendingCommand = ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);
        // The timeout starts before the write is queued, so time spent behind other writes counts
        // toward the 10 seconds.
        mainHandler.postDelayed(commandTimeout, COMMAND_TIME_OUT);
        queueWrite(packet);
    }

    private final Runnable commandTimeout = new Runnable() {
        @Override
        public void run() {
            int command = pendingCommand;
            pendingCommand = -1;
            Logc.e("no acknowledgement for GAIA command 0x" + Integer.toHexString(command));
            // A lost REGISTER_NOTIFICATION on a first connection means no upgrade support; during
            // a resumed upgrade it is an error like any other command.
            if (command == COMMAND_REGISTER_NOTIFICATION && !upgradeManager.isUpgrading()) {
                upgradeSupported = false;
                sendMessage(MESSAGE_UPGRADE_SUPPORT, 0);
            } else if (command != COMMAND_VM_UPGRADE_DISCONNECT) {
                onUpgradeError("no answer from the device");
            }
            // The slot was freed above, so the queue moves on even after a timeout.
            sendNextCommand();
        }
    };

    private void onGaiaPacket(byte[] packet) {
        // Anything shorter than the 4-byte header is ignored.
        if (packet == null || packet.length < GAIA_HEADER_LENGTH) {
            return;
        }
        int command = ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);
        byte[] payload = new byte[packet.length - GAIA_HEADER_LENGTH];
        System.arraycopy(packet, GAIA_HEADER_LENGTH, payload, 0, payload.length);

        if ((command & ACKNOWLEDGMENT_MASK) != 0) {
            int acknowledged = command & ~ACKNOWLEDGMENT_MASK;
            // A late acknowledgement for a command that already timed out finds a different
            // pendingCommand and is dropped.
            if (acknowledged != pendingCommand) {
                return;
            }
            mainHandler.removeCallbacks(commandTimeout);
            pendingCommand = -1;
            // The status is the first payload byte; an empty payload gives -1, which
            // onAcknowledgement treats as failure.
            onAcknowledgement(acknowledged, payload.length > 0 ? payload[0] & 0xFF : -1);
            sendNextCommand();
        } else if (command == COMMAND_EVENT_NOTIFICATION && payload.length > 0) {
            // The event id is the first payload byte. The event's acknowledgement goes through
            // writeQueue only, not commandQueue, so it neither waits for pendingCommand nor gets a
            // timeout.
            int event = payload[0] & 0xFF;
            // Events are acknowledged at once and are not answered in turn.
            queueWrite(gaiaPacket(COMMAND_EVENT_NOTIFICATION | ACKNOWLEDGMENT_MASK, new byte[]{STATUS_SUCCESS, (byte) event}));
            if (event == EVENT_VMU_PACKET) {
                // The upgrade message is the payload after the event id: payload 12 0B 00 01
                // passes 0B 00 01.
                byte[] message = new byte[payload.length - 1];
                System.arraycopy(payload, 1, message, 0, message.length);
                upgradeManager.receive(message);
            }
        }
    }

    private void onAcknowledgement(int command, int status) {
        // Any non-zero status, or -1 for a missing one, counts as failure.
        boolean success = status == STATUS_SUCCESS;
        switch (command) {
            case COMMAND_REGISTER_NOTIFICATION:
                upgradeSupported = success;
                if (upgradeManager.isUpgrading()) {
                    // Back after the reboot: open the upgrade session again and resume.
                    if (success) {
                        queueCommand(COMMAND_VM_UPGRADE_CONNECT, new byte[0]);
                    } else {
                        onUpgradeError("VM upgrade notifications refused after reconnection");
                    }
                } else {
                    sendMessage(MESSAGE_UPGRADE_SUPPORT, success ? 1 : 0);
                }
                break;
            case COMMAND_VM_UPGRADE_CONNECT:
                // INCORRECT_STATE: the session is still open on the device.
                if (success || status == STATUS_INCORRECT_STATE) {
                    // A manager that is already upgrading resumes after the reconnection that
                    // follows a reboot. Otherwise the image in pendingFile starts; pendingFile is
                    // cleared first so a second acknowledgement cannot start it again.
                    if (upgradeManager.isUpgrading()) {
                        upgradeManager.resume();
                    } else if (pendingFile != null) {
                        byte[] image = pendingFile;
                        pendingFile = null;
                        upgradeManager.start(image);
                    }
                } else {
                    onUpgradeError("VM upgrade connect refused, status " + status);
                }
                break;
            case COMMAND_VM_UPGRADE_CONTROL:
                // On success the manager may send its next message; a refusal is ignored unless an
                // upgrade is running.
                if (success) {
                    upgradeManager.onMessageSent();
                } else if (upgradeManager.isUpgrading()) {
                    onUpgradeError("upgrade message refused, status " + status);
                }
                break;
            // VM_UPGRADE_DISCONNECT and any other command need no action.
            default:
                break;
        }
    }

    private static byte[] gaiaPacket(int command, byte[] payload) {
        // Example: command 0x4001 with payload 12 gives 00 0A 40 01 12.
        byte[] packet = new byte[GAIA_HEADER_LENGTH + payload.length];
        packet[0] = (byte) ((VENDOR_QUALCOMM >> 8) & 0xFF);
        packet[1] = (byte) (VENDOR_QUALCOMM & 0xFF);
        packet[2] = (byte) ((command >> 8) & 0xFF);
        packet[3] = (byte) (command & 0xFF);
        System.arraycopy(payload, 0, packet, GAIA_HEADER_LENGTH, payload.length);
        return packet;
    }

    private void queueWrite(byte[] data) {
        writeQueue.add(data);
        writeNext();
    }

    private void writeNext() {
        // A write that fails to start is dropped and the loop tries the next one at once; the loop
        // stops as soon as a write is under way.
        while (!isWriting && !writeQueue.isEmpty()) {
            byte[] data = writeQueue.poll();
            // With no link or no command endpoint nothing can be written, so the whole queue is
            // discarded.
            if (gatt == null || commandCharacteristic == null) {
                writeQueue.clear();
                return;
            }
            commandCharacteristic.setValue(data);
            // With response, so onCharacteristicWrite reports completion and clears isWriting.
            commandCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            if (gatt.writeCharacteristic(commandCharacteristic)) {
                isWriting = true;
                Logc.d("GAIA write " + HexUtil.encodeHexStr(data));
            } else {
                // Not written: a waiting command then ends through its timeout.
                Logc.e("GAIA write failed " + HexUtil.encodeHexStr(data));
            }
        }
    }

    private void sendMessage(int what, Object obj) {
        for (Handler handler : handlers) {
            // Each handler gets its own Message, because a Message can be sent only once.
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    private static byte[] readFile(File file) throws IOException {
        if (file == null || !file.isFile()) {
            throw new IOException("no file " + file);
        }
        FileInputStream inputStream = new FileInputStream(file);
        try {
            // The length is cast to int, and the whole image is held in memory.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int count = inputStream.read(data, read, data.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            // A stream that ends early leaves read short, and the method fails rather than return
            // a truncated image.
            if (read != data.length) {
                throw new IOException("short read of " + file);
            }
            return data;
        } finally {
            // Closed on every path, including after a short read.
            inputStream.close();
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt bluetoothGatt, final int status, final int newState) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logc.d("GAIA link state " + newState + ", status " + status);
                    // Events of a BluetoothGatt other than the current one, such as a closed or
                    // replaced link, only close that object.
                    if (bluetoothGatt != gatt) {
                        bluetoothGatt.close();
                        return;
                    }
                    if (newState == BluetoothGatt.STATE_CONNECTED) {
                        // Discovery, not the connection itself, leads to onServicesReady and the
                        // support messages.
                        bluetoothGatt.discoverServices();
                    } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                        onLinkLost();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt bluetoothGatt, final int status) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (bluetoothGatt == gatt) {
                        onServicesReady(status);
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, final int status) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (bluetoothGatt != gatt) {
                        return;
                    }
                    // isWriting is cleared before onNotificationsReady, so the
                    // REGISTER_NOTIFICATION command it queues is written immediately.
                    isWriting = false;
                    onNotificationsReady(status == BluetoothGatt.GATT_SUCCESS);
                    writeNext();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, final int status) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (bluetoothGatt != gatt) {
                        return;
                    }
                    // A failed status is only logged; the command awaiting its acknowledgement
                    // then ends through its timeout.
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        Logc.e("GAIA write status " + status);
                    }
                    isWriting = false;
                    writeNext();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
            if (!GAIA_RESPONSE_ENDPOINT.equals(characteristic.getUuid())) {
                return;
            }
            // Copied before posting because the characteristic object is reused, and a later
            // notification could replace its value before the main thread runs.
            final byte[] value = characteristic.getValue() == null ? null : characteristic.getValue().clone();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (bluetoothGatt == gatt) {
                        onGaiaPacket(value);
                    }
                }
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt bluetoothGatt, final int newMtu, final int status) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only a successful change updates mtu, which startUpgrade reads when sizing
                    // the next upgrade's packets.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        mtu = newMtu;
                    }
                }
            });
        }
    };
}
