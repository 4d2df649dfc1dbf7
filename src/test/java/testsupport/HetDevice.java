/*
 * Plays a device of the open platform frame protocol over BlePeer. Writes from the app go to
 * onPacket, which reassembles frames by their length header, logs them in wire, takes the session
 * key from the app's 0x0020 frame, decrypts later frames, logs them in frames and hands them to
 * the firmware function. A non-null reply goes back through send, which encrypts it once a key
 * exists and splits it into 20-byte notifications. sessionKey is the state both directions share:
 * once it is set, both directions encrypt.
 */
package testsupport;

import android.bluetooth.BluetoothGattCharacteristic;

import com.calsalio.bluetoothoperate.assemble.HetCmdAssemble;
import com.calsalio.bluetoothoperate.parser.HetOpenPlatformEncrypt;
import com.calsalio.bluetoothoperate.utils.Encrypt;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * A device of the open platform protocol: service ff12 with ff01 (the app writes), ff02 (notify) and
 * ff03 (indicate). It joins the app's 20-byte writes into 3A frames (0x3A, length, version, command,
 * payload, CRC8 as HetCmdAssemble lays them out) and answers each frame with what the firmware
 * function returns, cut into 20-byte notifications. An encrypting device opens with AUTH_DEV 1, takes
 * the session key from the app's AUTH_APP (RC4 under the key of its MAC) and from then on AES-encrypts
 * the payloads it sends and decrypts those it gets.
 */
public final class HetDevice {

    public static final String SERVICE = "0000ff12-0000-1000-8000-00805f9b34fb";
    public static final UUID WRITE = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    public static final UUID INDICATE = UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb");

    public final BlePeer peer;
    /** Whole frames the app wrote, decrypted when the link is encrypted. */
    public final List<byte[]> frames = new CopyOnWriteArrayList<>();
    /** Frames as they came over the air. */
    public final List<byte[]> wire = new CopyOnWriteArrayList<>();
    /**
     * Null until an encrypting device receives the app's 0x0020 frame with a payload; from then on
     * send encrypts and onPacket decrypts.
     */
    public volatile byte[] sessionKey;

    private final boolean encrypting;
    /**
     * Holds write chunks until a whole frame has arrived; the link has only this one buffer.
     */
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private volatile Function<byte[], byte[]> firmware = f -> null;

    public HetDevice(String mac, boolean encrypting) {
        this.encrypting = encrypting;
        // The name is "het-" plus the MAC from character 12 on, so AA:BB:CC:DD:EE:FF gives
        // "het-EE:FF".
        peer = new BlePeer(mac, "het-" + mac.substring(12), BlePeer.service(SERVICE,
                BlePeer.characteristic(WRITE.toString(), BluetoothGattCharacteristic.PROPERTY_WRITE),
                BlePeer.characteristic(NOTIFY.toString(), BluetoothGattCharacteristic.PROPERTY_NOTIFY),
                BlePeer.characteristic(INDICATE.toString(), BluetoothGattCharacteristic.PROPERTY_INDICATE)))
                .firmware((p, c, value) -> onPacket(value));
    }

    /** @param firmware the reply frame to a frame of the app, or null for none */
    public HetDevice firmware(Function<byte[], byte[]> firmware) {
        this.firmware = firmware;
        return this;
    }

    /** The device opens the session with AUTH_DEV, saying whether the link is encrypted. */
    public void openSession() {
        // Command 0xA020 with a single payload byte: 1 when encrypting, 0 otherwise.
        send(frame(0xA020, encrypting ? 1 : 0));
    }

    /** Sends a frame, encrypted once the session key is known, in 20-byte notifications. */
    public void send(byte[] frame) {
        byte[] out = frame;
        // A frame of 7 bytes has an empty payload and is always sent in the clear, as is every
        // frame sent before the key is set.
        if (sessionKey != null && frame.length > 7) {
            HetOpenPlatformEncrypt crypt = new HetOpenPlatformEncrypt();
            crypt.setKey(sessionKey);
            out = crypt.encrypt(frame);
        }
        // A 45-byte frame goes out as notifications of 20, 20 and 5 bytes, posted in that order.
        for (int i = 0; i < out.length; i += 20) {
            peer.notify(NOTIFY, Arrays.copyOfRange(out, i, Math.min(out.length, i + 20)));
        }
    }

    private void onPacket(byte[] packet) {
        pending.write(packet, 0, packet.length);
        byte[] buf = pending.toByteArray();
        // At least the three header bytes are needed to read the length; until the whole frame is
        // there, the chunks stay buffered.
        if (buf.length < 3 || buf.length < length(buf)) {
            return;
        }
        pending.reset();
        // The reset empties the buffer, so any bytes beyond this frame's length are not kept for a
        // later frame.
        byte[] frame = Arrays.copyOf(buf, length(buf));
        // Cloned because decode below changes frame in place, which keeps wire as the bytes came
        // over the air.
        wire.add(frame.clone());
        int cmd = cmd(frame);
        // The app's 0x0020 frame: its payload is decrypted under the key derived from the MAC to
        // give the session key, and the frame itself is kept as received.
        if (cmd == 0x0020) {
            if (encrypting && frame.length > 7) {
                try {
                    sessionKey = Encrypt.rc4ByMac(peer.mac, payload(frame));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        } else if (sessionKey != null && frame.length > 7 && !clearOnTheAir(cmd)) {
            HetOpenPlatformEncrypt crypt = new HetOpenPlatformEncrypt();
            crypt.setKey(sessionKey);
            crypt.decode(frame);
        }
        frames.add(frame);
        // The firmware sees the decrypted frame, and a null reply sends nothing.
        byte[] reply = firmware.apply(frame);
        if (reply != null) {
            send(reply);
        }
    }

    /** Bind and MCU upgrade frames are never encrypted. */
    private static boolean clearOnTheAir(int cmd) {
        return cmd == 0x32 || cmd == 0x42 || cmd == 0x43 || cmd == 0x44;
    }

    /**
     * Each int is cut to its low byte, so frame(0xA020, 1) has the one-byte payload 01.
     */
    public static byte[] frame(int cmd, int... payload) {
        byte[] data = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            data[i] = (byte) payload[i];
        }
        return frame(cmd, data);
    }

    public static byte[] frame(int cmd, byte[] payload) {
        // The command is stored big-endian, high byte first.
        return new HetCmdAssemble.Builder().setCommandFlag(new byte[]{(byte) (cmd >> 8), (byte) cmd})
                .setData(payload).assembleCommand();
    }

    public static int cmd(byte[] frame) {
        // The command sits in bytes 4-5, after 0x3A, the two length bytes and the version byte.
        return ((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF);
    }

    public static byte[] payload(byte[] frame) {
        // The payload is everything between the command and the trailing CRC byte.
        return Arrays.copyOfRange(frame, 6, frame.length - 1);
    }

    private static int length(byte[] frame) {
        // The length field counts the bytes after itself, so 00 04 gives a 7-byte frame with an
        // empty payload.
        return (((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF)) + 3;
    }

    /**
     * Counts the frames the app wrote with that command, after decryption; count(0x0020), for
     * example, gives the number of auth frames.
     */
    public int count(int cmd) {
        int n = 0;
        for (byte[] f : frames) {
            if (cmd(f) == cmd) {
                n++;
            }
        }
        return n;
    }
}
