/*
 * Simulates a LAN device over UDP on loopback. The constructor binds a socket and starts a daemon
 * thread that parses each datagram with the app's PacketUtils, stores it in received and hands it
 * to onFrame. announce repeats a command to APP_PORT every 200 ms. The configured flag, set by
 * onFrame when a registration config arrives, stops those repeats and makes any later config
 * ignored. That config is turned into a server address and userKey and posted once through report,
 * with the HTTP status left in reported.
 */
package testsupport;

import com.calsalio.udp.wifi.model.PacketModel;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;
import com.calsalio.udp.wifi.packet.PacketUtils;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A Wi-Fi device on the LAN (the loopback address) speaking the app's UDP frames. Once it is on
 * the router it announces itself to the app's port until the app sends it the registration
 * config, 0x4010 (old head 0xF2: server IPv4, port, 16-byte userKey) or 0x0200 (open head 0x5A:
 * server text, port, userKey text); then it reports in to that server with its MAC and userKey.
 */
public class LanWifiDevice implements Closeable {
    public static final int APP_PORT = 18898;

    public final String mac;
    public final int type;
    public final int subType;
    public final byte head;
    /** Frames the app sent to this device, as parsed. */
    public final List<PacketModel> received = new CopyOnWriteArrayList<>();
    /** Body of the device's config report. */
    public volatile byte[] status = new byte[0];
    /** HTTP status of the report to the cloud; 0 before it. */
    public volatile int reported;

    protected final DatagramSocket socket;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private volatile boolean configured;

    /** @param port the local UDP port, 0 for any */
    public LanWifiDevice(String mac, int type, int subType, boolean openProtocol, int port) throws IOException {
        this.mac = mac;
        this.type = type;
        this.subType = subType;
        // head is the start byte every frame from send carries: PacketUtils.PACKET_START for the
        // open protocol, PACKET_START_OLD otherwise.
        this.head = openProtocol ? PacketUtils.PACKET_START : PacketUtils.PACKET_START_OLD;
        // The socket is created unbound so SO_REUSEADDR can be set before bind, letting a fixed
        // port be bound again by another device; port 0 picks a free one.
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        // The receiver is a daemon so it never keeps the JVM alive, and it ends once the socket is
        // closed.
        Thread t = new Thread(this::receive, "lan-device-" + mac);
        t.setDaemon(true);
        t.start();
    }

    public int socketPort() {
        return socket.getLocalPort();
    }

    /** On the router now: sends the command to the app's port every 200 ms until configured. */
    public void announce(short cmd) {
        // Each call adds another fixed-delay task to the single timer thread. The configured check
        // stops the sends but not the task, which runs until close shuts the timer down.
        timer.scheduleWithFixedDelay(() -> {
            if (!configured) {
                send(cmd, null, "127.0.0.1", APP_PORT);
            }
        }, 0, 200, TimeUnit.MILLISECONDS);
    }

    public void send(short cmd, byte[] body, String ip, int port) {
        UdpDeviceDataBean info = new UdpDeviceDataBean();
        info.setPacketStart(head);
        info.setProtocolVersion((byte) 1);
        info.setDeviceType((short) type);
        info.setDeviceSubType((byte) subType);
        info.setDeviceMac(mac);
        info.setCommandType(cmd);
        PacketModel p = new PacketModel();
        p.setDeviceInfo(info);
        p.setBody(body);
        // p.getData() is read only after PacketUtils.out(p), which builds the bytes from the
        // device info and body; a null body sends a frame without one.
        PacketUtils.out(p);
        try {
            socket.send(new DatagramPacket(p.getData(), p.getData().length, InetAddress.getByName(ip), port));
        } catch (IOException e) {
            // closed
        }
    }

    private void receive() {
        // One 2048-byte buffer serves every datagram, so each frame is copied to its exact length
        // before parsing, and a longer datagram is cut to the buffer.
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket d = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(d);
                PacketModel p = new PacketModel();
                p.setData(java.util.Arrays.copyOf(d.getData(), d.getLength()));
                PacketUtils.in(p);
                // The sender's address and port stay on the frame so onFrame can answer a query
                // wherever it came from.
                p.setIp(d.getAddress().getHostAddress());
                p.setPort(d.getPort());
                received.add(p);
                onFrame(p);
            } catch (Exception e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    /**
     * Handles a frame of the app: a config query (0x0020) is answered with a config report
     * (0x0001) carrying {@link #status}; a registration config is taken as described above.
     */
    protected void onFrame(PacketModel p) throws IOException {
        short cmd = p.getCommand();
        if (cmd == 0x0020) {
            send((short) 0x0001, status, p.getIp(), p.getPort());
            return;
        }
        // Once configured, any further registration frame is ignored, so report is posted at most
        // once.
        if ((cmd != 0x4010 && cmd != 0x0200) || configured) {
            return;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(p.getBody()));
        String server;
        String userKey;
        if (cmd == 0x4010) {
            byte[] ip = new byte[4];
            in.readFully(ip);
            server = InetAddress.getByAddress(ip).getHostAddress() + ":" + in.readUnsignedShort();
            byte[] key = new byte[16];
            in.readFully(key);
            // The 16 raw key bytes become 32 lowercase hex characters, so a key starting 0A FF
            // reads "0aff…".
            StringBuilder hex = new StringBuilder();
            for (byte b : key) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            userKey = hex.toString();
        } else {
            // Open layout: a one-byte length, that many UTF-8 host bytes, an unsigned short port,
            // then a one-byte length and the userKey text; each text is limited to 255 bytes.
            byte[] host = new byte[in.readUnsignedByte()];
            in.readFully(host);
            server = new String(host, StandardCharsets.UTF_8) + ":" + in.readUnsignedShort();
            byte[] key = new byte[in.readUnsignedByte()];
            in.readFully(key);
            userKey = new String(key, StandardCharsets.UTF_8);
        }
        // configured is set before the blocking HTTP call, so the announce task goes quiet as soon
        // as the config is taken.
        configured = true;
        reported = report("http://" + server, "mac", mac, "userKey", userKey);
    }

    /** The device's report to the cloud that it is online, with the credential it was given. */
    public static int report(String server, String... keyValues) {
        try {
            StringBuilder form = new StringBuilder();
            // keyValues are read as name, value pairs and only values are URL-encoded, so
            // ("mac","A1","userKey","k 1") gives mac=A1&userKey=k+1; an odd count throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < keyValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server + "/v1/device/report").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws for an HTTP error status, so a 4xx or 5xx reply surfaces as
            // the AssertionError below rather than as a returned code.
            int status = c.getResponseCode();
            c.getInputStream().close();
            return status;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void close() {
        // The timer is stopped first so no scheduled send races the closing socket; closing the
        // socket also ends the receive thread.
        timer.shutdownNow();
        socket.close();
    }
}
