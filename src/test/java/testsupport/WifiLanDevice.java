/*
 * Simulates a LAN device with its own frame codec. frame builds, and parse reads, a fixed 34-byte
 * header, the body and a trailing checksum byte, so the app's encoder and decoder are tested
 * against an independent layout. A daemon thread passes each datagram to parse and then to a
 * switch on the command that records, answers or refuses it. report and an optional reporter
 * thread send frames the app did not ask for. Every frame goes to loopback APP_PORT, never back to
 * the sender's port.
 */
package testsupport;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A Wi-Fi device on the LAN, on the loopback address: it speaks the LAN frames laid out in
 * PacketUtils (written and read here on their own, so the app's codec is checked against them) and
 * sends to the app's port (UdpDataManager.APP_PORT, 18898). It takes a set config (0x0010) whose
 * sign (MD5 of the header's first 18 bytes, the body and its user key) is right as its new config
 * and answers with a config report (0x0001) of it under the same frame number; it answers get
 * config (0x0020) with its config report and a heartbeat (0x0030) with a heartbeat. Frames with a
 * wrong sign or checksum are kept in refused and not answered. It reports its run data (0x0002)
 * when asked, or every interval once reporting is started.
 */
public final class WifiLanDevice implements AutoCloseable {

    public static final int APP_PORT = 18898;

    /** A frame as it travelled: header fields and body. */
    public static final class Frame {
        /**
         * start is the head byte as read (0x5A or 0xF2), and raw keeps the whole datagram for
         * byte-exact checks.
         */
        public int start;
        public int deviceType;
        public int subType;
        public int dataVersion;
        public String mac;
        public int frameSN;
        public int command;
        public byte[] sign;
        public byte[] body;
        public byte[] raw;
    }

    public final String mac;
    /** Frames from the app that the device took, in order. */
    public final List<Frame> received = new CopyOnWriteArrayList<>();
    /** Frames it refused (bad checksum or sign). */
    public final List<byte[]> refused = new CopyOnWriteArrayList<>();

    private final int deviceType;
    private final int subType;
    private final int dataVersion;
    private final byte[] userKey;
    private final DatagramSocket socket;
    /**
     * Volatile because the receive and reporter threads read what the test thread sets.
     */
    private volatile byte[] config;
    private volatile byte[] run;
    private volatile boolean running = true;
    private volatile Thread reporter;
    /**
     * Unsolicited reports are numbered from 0x4000 and wrap at 16 bits; replies reuse the app's
     * number instead.
     */
    private int frameSN = 0x4000;

    public WifiLanDevice(String mac, int deviceType, int subType, int dataVersion, String userKey) throws SocketException {
        // Kept as 12 uppercase hex digits, so "a1:b2:c3:d4:e5:f6" becomes "A1B2C3D4E5F6", which
        // frame cuts into six bytes and parse prints back in the same form.
        this.mac = mac.replace(":", "").toUpperCase();
        this.deviceType = deviceType;
        this.subType = subType;
        this.dataVersion = dataVersion;
        this.userKey = userKey.getBytes();
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread receiver = new Thread(this::receiveLoop, "lan-device-" + this.mac);
        receiver.setDaemon(true);
        receiver.start();
    }

    public WifiLanDevice config(byte[] config) {
        // The arrays are copied, so later changes by the test don't alter what the device sends.
        this.config = config.clone();
        return this;
    }

    public WifiLanDevice run(byte[] run) {
        this.run = run.clone();
        return this;
    }

    public byte[] config() {
        return config;
    }

    /** Sends a report (0x0001 config, 0x0002 run, 0x0004 error) of the body to the app. */
    public void report(int command, byte[] body) {
        send(frame(command, nextSN(), body));
    }

    /** Sends its run report now and then every interval, as a device on the LAN does. */
    public synchronized WifiLanDevice startReporting(long intervalMs) {
        if (reporter == null) {
            // The first report goes out before any wait. The loop ends when stopReporting clears
            // reporter, when close clears running, or on an interrupt during sleep.
            reporter = new Thread(() -> {
                while (running && reporter == Thread.currentThread()) {
                    // run is read afresh each round, so a run() call made while reporting shapes
                    // the next report; with none set the body is empty.
                    report(0x0002, run == null ? new byte[0] : run);
                    try {
                        Thread.sleep(intervalMs);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "lan-device-report-" + mac);
            reporter.setDaemon(true);
            reporter.start();
        }
        return this;
    }

    /** Stops the periodic reports (the device goes quiet, as when it leaves the LAN). */
    public synchronized void stopReporting() {
        // The field is cleared before the interrupt, so the old thread's loop check fails even if
        // the interrupt lands outside sleep, and startReporting can begin a new thread at once.
        Thread r = reporter;
        reporter = null;
        if (r != null) {
            r.interrupt();
        }
    }

    /** Frames received with the command. */
    public int count(int command) {
        int n = 0;
        for (Frame f : received) {
            if (f.command == command) {
                n++;
            }
        }
        return n;
    }

    @Override
    public void close() {
        running = false;
        stopReporting();
        socket.close();
    }

    private synchronized int nextSN() {
        // Masking keeps the number to two bytes, so after 0xFFFF the next is 0.
        return frameSN++ & 0xFFFF;
    }

    private void receiveLoop() {
        byte[] buffer = new byte[2048];
        while (running) {
            DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(datagram);
            } catch (IOException e) {
                if (!running) {
                    return;
                }
                continue;
            }
            // Copied by offset and length because the buffer is reused for the next datagram,
            // while raw and refused keep this array.
            byte[] data = Arrays.copyOfRange(datagram.getData(), datagram.getOffset(), datagram.getOffset() + datagram.getLength());
            Frame f = parse(data);
            if (f == null) {
                refused.add(data);
                continue;
            }
            switch (f.command) {
                case 0x0010:
                    // The sign is checked only on set config; a mismatch keeps the datagram in
                    // refused, leaves config unchanged and sends nothing.
                    if (!Arrays.equals(f.sign, sign(data, f.body))) {
                        refused.add(data);
                        continue;
                    }
                    received.add(f);
                    config = f.body;
                    // The report carries the app's frame number, so the app can pair it with its
                    // request.
                    send(frame(0x0001, f.frameSN, config));
                    break;
                case 0x0020:
                    received.add(f);
                    // Before any config is set, the answer is a report with an empty body.
                    send(frame(0x0001, f.frameSN, config == null ? new byte[0] : config));
                    break;
                case 0x0030:
                    received.add(f);
                    send(frame(0x0030, f.frameSN, new byte[0]));
                    break;
                default:
                    received.add(f);
                    break;
            }
        }
    }

    private void send(byte[] frame) {
        try {
            socket.send(new DatagramPacket(frame, frame.length, InetAddress.getLoopbackAddress(), APP_PORT));
        } catch (IOException e) {
            if (running) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** 0x5A, length, version 1, type, subtype, data version, MAC, frame number, command, 16 zero sign, body, sum. */
    private byte[] frame(int command, int sn, byte[] body) {
        // 34 header bytes, the body and one checksum byte: a 5-byte body gives a 40-byte frame
        // with length bytes 00 28. Bytes 18-33 are left zero, since this device never signs what
        // it sends.
        byte[] f = new byte[34 + body.length + 1];
        f[0] = 0x5A;
        f[1] = (byte) (f.length >> 8);
        f[2] = (byte) f.length;
        f[3] = 1;
        f[4] = (byte) (deviceType >> 8);
        f[5] = (byte) deviceType;
        f[6] = (byte) subType;
        f[7] = (byte) dataVersion;
        for (int i = 0; i < 6; i++) {
            f[8 + i] = (byte) Integer.parseInt(mac.substring(2 * i, 2 * i + 2), 16);
        }
        f[14] = (byte) (sn >> 8);
        f[15] = (byte) sn;
        f[16] = (byte) (command >> 8);
        f[17] = (byte) command;
        System.arraycopy(body, 0, f, 34, body.length);
        // The checksum is computed last, over every byte from 1 up to but not including its own
        // slot.
        f[f.length - 1] = sum(f);
        return f;
    }

    /** The frame, or null for a wrong start, length or checksum. */
    public static Frame parse(byte[] data) {
        // 35 bytes is a frame with an empty body. The length field must equal the datagram size
        // exactly, and either head byte is accepted.
        if (data.length < 35 || (data[0] != 0x5A && data[0] != (byte) 0xF2)
                || (((data[1] & 0xFF) << 8) | (data[2] & 0xFF)) != data.length || sum(data) != data[data.length - 1]) {
            return null;
        }
        Frame f = new Frame();
        f.raw = data;
        f.start = data[0] & 0xFF;
        f.deviceType = ((data[4] & 0xFF) << 8) | (data[5] & 0xFF);
        f.subType = data[6] & 0xFF;
        f.dataVersion = data[7] & 0xFF;
        StringBuilder m = new StringBuilder();
        for (int i = 8; i < 14; i++) {
            m.append(String.format("%02X", data[i] & 0xFF));
        }
        f.mac = m.toString();
        f.frameSN = ((data[14] & 0xFF) << 8) | (data[15] & 0xFF);
        f.command = ((data[16] & 0xFF) << 8) | (data[17] & 0xFF);
        f.sign = Arrays.copyOfRange(data, 18, 34);
        // The body is everything between the 16-byte sign and the checksum.
        f.body = Arrays.copyOfRange(data, 34, data.length - 1);
        return f;
    }

    /**
     * Adds bytes 1 through length - 2 as unsigned values and keeps the low 8 bits, so bytes
     * summing to 0x1234 give 0x34. The head byte and the checksum slot are left out, so frame and
     * parse agree whatever the last byte holds.
     */
    private static byte sum(byte[] f) {
        int s = 0;
        for (int i = 1; i < f.length - 1; i++) {
            s += f[i] & 0xFF;
        }
        return (byte) s;
    }

    /**
     * The digest covers the received header's first 18 bytes (head through command), then the
     * body, then the user key, and the 16-byte result is compared with bytes 18-33.
     */
    private byte[] sign(byte[] frame, byte[] body) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(frame, 0, 18);
            md5.update(body);
            md5.update(userKey);
            return md5.digest();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
