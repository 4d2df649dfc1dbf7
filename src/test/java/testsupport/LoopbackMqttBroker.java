/*
 * A minimal MQTT server for tests. The constructor binds a free loopback port, and an accept
 * thread gives each connection its own daemon thread running serve, which decodes the fixed header
 * and remaining length and passes each packet to handle. A session joins the shared sessions list
 * only after an accepted CONNECT, so route and hasSubscriber see logged-in clients alone. Client
 * PUBLISHes are recorded and fanned out through route, and so are the test's publish calls. A read
 * error, DISCONNECT, refused login or dropClients removes the session and closes its socket.
 * requireLogin must precede the connections it should govern, since credentials are checked only
 * at CONNECT.
 */
package testsupport;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cloud's MQTT broker, on the loopback address: a small MQTT 3.1.1 broker over a
 * ServerSocket. It takes CONNECT (refusing with code 4 a user name or password other than the
 * required ones), SUBSCRIBE and UNSUBSCRIBE (filters with + and #, QoS up to 1), PUBLISH (QoS 0
 * and 1, handed to every matching subscription), PINGREQ and DISCONNECT. What the clients
 * published is kept in published; the cloud's own frames go out through publish().
 */
public final class LoopbackMqttBroker implements AutoCloseable {

    /** One PUBLISH a client sent. */
    public static final class Message {
        public final String clientId;
        public final String topic;
        public final String payload;

        Message(String clientId, String topic, String payload) {
            this.clientId = clientId;
            this.topic = topic;
            this.payload = payload;
        }

        @Override
        public String toString() {
            return clientId + " " + topic + " " + payload;
        }
    }

    /** One CONNECT: client id, user name and password; accepted or not. */
    public static final class Login {
        public final String clientId;
        public final String userName;
        public final String password;
        public final boolean accepted;

        Login(String clientId, String userName, String password, boolean accepted) {
            this.clientId = clientId;
            this.userName = userName;
            this.password = password;
            this.accepted = accepted;
        }
    }

    /**
     * Per-connection state. filters maps each subscribed filter to its granted QoS and is read by
     * route on other clients' threads, hence the concurrent map; nextId numbers outgoing QoS 1
     * deliveries.
     */
    private final class Session {
        final Socket socket;
        final OutputStream out;
        final Map<String, Integer> filters = new ConcurrentHashMap<>();
        String clientId;
        int nextId = 1;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        /**
         * Synchronized so a delivery routed from another client's thread and an ack from this
         * session's thread never interleave their bytes on the socket.
         */
        synchronized void write(int header, byte[] body) throws IOException {
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            packet.write(header);
            int length = body.length;
            // Remaining length in MQTT's variable form, seven bits per byte with the top bit
            // meaning more follows: a 321-byte body gives 0xC1 0x02, since 321 = 65 + 2 * 128.
            do {
                int digit = length % 128;
                length /= 128;
                packet.write(length > 0 ? digit | 0x80 : digit);
            } while (length > 0);
            packet.write(body);
            out.write(packet.toByteArray());
            out.flush();
        }

        void deliver(String topic, byte[] payload, int qos) throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            writeString(body, topic);
            if (qos > 0) {
                int id;
                synchronized (this) {
                    // Packet id 0 is not allowed in MQTT, so when the masked counter lands on 0
                    // another number is drawn.
                    id = nextId++ & 0xFFFF;
                    if (id == 0) {
                        id = nextId++;
                    }
                }
                body.write(id >> 8);
                body.write(id);
            }
            body.write(payload);
            // 0x30 is PUBLISH without DUP or RETAIN, and the QoS goes in bits 1-2, so QoS 1 gives
            // header 0x32.
            write(0x30 | (qos << 1), body.toByteArray());
        }
    }

    public final List<Message> published = new CopyOnWriteArrayList<>();
    public final List<Login> logins = new CopyOnWriteArrayList<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final ServerSocket server;
    private volatile boolean running = true;
    private volatile String userName;
    private volatile String password;

    public LoopbackMqttBroker() throws IOException {
        server = new ServerSocket();
        // Port 0 lets the system choose; port() reports the chosen port, so tests read it instead
        // of fixing one.
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread accept = new Thread(this::acceptLoop, "mqtt-broker-" + server.getLocalPort());
        accept.setDaemon(true);
        accept.start();
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Only this user name and password may connect. */
    public LoopbackMqttBroker requireLogin(String userName, String password) {
        this.userName = userName;
        this.password = password;
        return this;
    }

    /** Whether a connected client holds a subscription matching the topic. */
    public boolean hasSubscriber(String topic) {
        for (Session s : sessions) {
            for (String filter : s.filters.keySet()) {
                if (matches(filter, topic)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The messages clients published to the topic. */
    public int count(String topic) {
        int n = 0;
        for (Message m : published) {
            if (m.topic.equals(topic)) {
                n++;
            }
        }
        return n;
    }

    /** The cloud publishes a frame to the topic (QoS 1). */
    public void publish(String topic, String payload) {
        // The cloud's message reaches subscribers only and is not added to published, which holds
        // client PUBLISHes alone.
        route(topic, payload.getBytes(StandardCharsets.UTF_8), 1);
    }

    /** Drops every client connection, as when the broker restarts. */
    public void dropClients() {
        // Closing each socket also makes that session's blocked read fail, so its serve thread
        // ends and clients must reconnect.
        for (Session s : sessions) {
            close(s);
        }
    }

    @Override
    public void close() throws IOException {
        // running is cleared before the server socket closes, so the accept thread, woken by the
        // resulting exception, returns instead of looping.
        running = false;
        server.close();
        dropClients();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = server.accept();
                Session session = new Session(socket);
                Thread t = new Thread(() -> serve(session), "mqtt-session-" + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void serve(Session s) {
        try {
            DataInputStream in = new DataInputStream(s.socket.getInputStream());
            while (running) {
                // -1 at a packet boundary is a clean end of stream; an end in mid-packet comes out
                // as EOFException from the reads below.
                int header = in.read();
                if (header < 0) {
                    break;
                }
                int length = 0;
                int multiplier = 1;
                int digit;
                do {
                    digit = in.readUnsignedByte();
                    // Decodes the form Session.write produces: bytes 0xC1 0x02 give 65 + 2 * 128 =
                    // 321.
                    length += (digit & 0x7F) * multiplier;
                    multiplier *= 128;
                } while ((digit & 0x80) != 0);
                byte[] body = new byte[length];
                in.readFully(body);
                if (!handle(s, header, body)) {
                    break;
                }
            }
        } catch (EOFException e) {
            // client went away
        } catch (IOException e) {
            // connection closed
        } finally {
            close(s);
        }
    }

    /** Returns false when the connection is to end. */
    private boolean handle(Session s, int header, byte[] body) throws IOException {
        // pos is a one-element array so readString can move a shared cursor through the body.
        int[] pos = {0};
        switch (header >> 4) {
            case 1: { // CONNECT
                readString(body, pos); // protocol name
                // The protocol level and keep-alive are skipped; of the flags, 0x04 means a will
                // topic and message follow the client id, 0x80 a user name and 0x40 a password, in
                // that order.
                pos[0] += 1; // level
                int flags = body[pos[0]++] & 0xFF;
                pos[0] += 2; // keep alive
                s.clientId = readString(body, pos);
                if ((flags & 0x04) != 0) {
                    readString(body, pos);
                    readString(body, pos);
                }
                String user = (flags & 0x80) != 0 ? readString(body, pos) : null;
                String pass = (flags & 0x40) != 0 ? readString(body, pos) : null;
                // A login passes when none is required, or when both user name and password were
                // sent and match. Otherwise CONNACK carries return code 4 and the connection ends.
                boolean ok = userName == null || (userName.equals(user) && password != null && password.equals(pass));
                logins.add(new Login(s.clientId, user, pass, ok));
                // CONNACK body: session-present 0, then the return code.
                s.write(0x20, new byte[]{0, (byte) (ok ? 0 : 4)});
                if (!ok) {
                    return false;
                }
                // Only accepted sessions enter sessions, so a refused client is never routed to.
                sessions.add(s);
                return true;
            }
            case 3: { // PUBLISH
                // QoS sits in bits 1-2 of the header, so 0x32 gives 1; routing below caps it at 1.
                int qos = (header >> 1) & 3;
                String topic = readString(body, pos);
                int id = 0;
                if (qos > 0) {
                    id = ((body[pos[0]] & 0xFF) << 8) | (body[pos[0] + 1] & 0xFF);
                    pos[0] += 2;
                }
                byte[] payload = Arrays.copyOfRange(body, pos[0], body.length);
                published.add(new Message(s.clientId, topic, new String(payload, StandardCharsets.UTF_8)));
                // PUBACK echoes the packet id and is written before routing, so the sender is
                // acknowledged even if delivery to others is slow.
                if (qos == 1) {
                    s.write(0x40, new byte[]{(byte) (id >> 8), (byte) id});
                }
                // The sender is delivered to as well when one of its own filters matches the
                // topic.
                route(topic, payload, Math.min(qos, 1));
                return true;
            }
            // Acks of the broker's QoS 1 deliveries are ignored, and nothing is ever resent.
            case 4: // PUBACK of a delivery
                return true;
            case 8: { // SUBSCRIBE
                // SUBSCRIBE body: packet id, then filter and requested-QoS pairs; each grant is
                // capped at 1, and one SUBACK returns the grants in order.
                int id = ((body[0] & 0xFF) << 8) | (body[1] & 0xFF);
                pos[0] = 2;
                ByteArrayOutputStream ack = new ByteArrayOutputStream();
                ack.write(id >> 8);
                ack.write(id);
                while (pos[0] < body.length) {
                    String filter = readString(body, pos);
                    int qos = Math.min(body[pos[0]++] & 0x03, 1);
                    // A filter subscribed again replaces its earlier QoS.
                    s.filters.put(filter, qos);
                    ack.write(qos);
                }
                s.write(0x90, ack.toByteArray());
                return true;
            }
            case 10: { // UNSUBSCRIBE
                // The packet id is skipped here, and UNSUBACK echoes it from the first two body
                // bytes.
                pos[0] = 2;
                while (pos[0] < body.length) {
                    s.filters.remove(readString(body, pos));
                }
                s.write(0xB0, new byte[]{body[0], body[1]});
                return true;
            }
            case 12: // PINGREQ
                s.write(0xD0, new byte[0]);
                return true;
            case 14: // DISCONNECT
                return false;
            default:
                // Other packet types are read and ignored, and the connection stays open.
                return true;
        }
    }

    /**
     * A session gets one copy per publish however many of its filters match, at the highest
     * granted QoS among them, lowered to the publish's own QoS. A write failure closes that
     * session only, and routing goes on to the rest.
     */
    private void route(String topic, byte[] payload, int qos) {
        for (Session s : sessions) {
            Integer granted = null;
            for (Map.Entry<String, Integer> f : s.filters.entrySet()) {
                if (matches(f.getKey(), topic)) {
                    granted = granted == null ? f.getValue() : Math.max(granted, f.getValue());
                }
            }
            if (granted != null) {
                try {
                    s.deliver(topic, payload, Math.min(qos, granted));
                } catch (IOException e) {
                    close(s);
                }
            }
        }
    }

    /**
     * Splitting with limit -1 keeps empty levels, so topic "a/" does not match filter "a". A "#"
     * matches the rest from its level on, even nothing ("a/#" matches "a"), and "+" matches one
     * level; otherwise levels must be equal and the level counts must agree.
     */
    static boolean matches(String filter, String topic) {
        String[] f = filter.split("/", -1);
        String[] t = topic.split("/", -1);
        for (int i = 0; i < f.length; i++) {
            if (f[i].equals("#")) {
                return true;
            }
            if (i >= t.length || (!f[i].equals("+") && !f[i].equals(t[i]))) {
                return false;
            }
        }
        return f.length == t.length;
    }

    /**
     * Removing a session that is already gone changes nothing, so the several paths that end a
     * session may all call this.
     */
    private void close(Session s) {
        sessions.remove(s);
        try {
            s.socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /**
     * Reads MQTT's two-byte big-endian length, then that many UTF-8 bytes: 00 03 'a' '/' 'b' gives
     * "a/b" and moves pos on by 5.
     */
    private static String readString(byte[] body, int[] pos) {
        int length = ((body[pos[0]] & 0xFF) << 8) | (body[pos[0] + 1] & 0xFF);
        String text = new String(body, pos[0] + 2, length, StandardCharsets.UTF_8);
        pos[0] += 2 + length;
        return text;
    }

    /**
     * The counterpart of readString: a two-byte big-endian byte count, then the UTF-8 bytes.
     */
    private static void writeString(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes.length >> 8);
        out.write(bytes.length);
        out.write(bytes, 0, bytes.length);
    }
}
