// Stands in for the Hiflying SmartLink library (com.hiflying.smartlink.v7, no registry serves it):
// SmartLink v7 over multicast, sent with java.net sockets; reports the module that answers.
package com.hiflying.smartlink.v7;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

/**
 * SmartLink v7. The password and SSID go out as a block
 * {@code [password length][password][ssid length][ssid][sum of the preceding bytes & 0xFF]}; a
 * module sniffing the air sees only the multicast destination (its low 23 bits in the MAC), so the
 * block rides in the group addresses: a lead frame to 239.0.n.n (n = block length), then frame k
 * (k = 1..) to 239.k.b[2k-2].b[2k-1], each a UDP datagram to port {@value #DATA_PORT}.
 * <p>
 * After each round the linker broadcasts "{@value #FIND_MESSAGE}" on the Wi-Fi subnet to port
 * {@value #FIND_PORT}. A module that has joined the network answers to the sender with
 * "ip,mac,mid" (an empty ip means the datagram's source); the first answer ends the run with
 * onLinked then onCompleted. Without an answer the run ends after {@value #TIMEOUT} ms with
 * onTimeOut.
 */
public class MulticastSmartLinker implements ISmartLinker {

    private static final String TAG = "MulticastSmartLinker";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    static final int DATA_PORT = 49999;
    static final int FIND_PORT = 48899;
    static final String FIND_MESSAGE = "smartlinkfind";
    static final int TIMEOUT = 60 * 1000;
    private static final int FRAME_GAP = 5;
    private static final int FIND_INTERVAL = 1000;

    private static MulticastSmartLinker instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnSmartLinkListener listener;
    private Session session;

    private MulticastSmartLinker() {
    }

    public static synchronized MulticastSmartLinker getInstance() {
        if (instance == null) {
            instance = new MulticastSmartLinker();
        }
        return instance;
    }

    @Override
    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void start(Context context, String password, String... ssids) throws Exception {
        stop();
        String ssid = (ssids != null && ssids.length > 0 && ssids[0] != null) ? ssids[0] : "";
        byte[] block = encode(password == null ? "" : password, ssid);

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        InetAddress broadcast = broadcastAddress(wifiManager);
        if (broadcast == null) {
            throw new Exception("Wi-Fi is not connected");
        }
        Session s = new Session(wifiManager, block, broadcast);
        s.open();
        session = s;
        s.begin();
        Log.i(TAG, "start, ssid:" + ssid + " block:" + block.length + " bytes, broadcast:" + broadcast.getHostAddress());
    }

    @Override
    public synchronized void stop() {
        if (session != null) {
            session.finish();
            session = null;
            Log.i(TAG, "stop");
        }
    }

    @Override
    public synchronized boolean isSmartLinking() {
        return session != null && session.running;
    }

    private synchronized void ended(Session s) {
        if (session == s) {
            session = null;
        }
    }

    static byte[] encode(String password, String ssid) throws Exception {
        byte[] pwd = password.getBytes(UTF8);
        byte[] name = ssid.getBytes(UTF8);
        if (pwd.length > 64 || name.length > 32) {
            throw new Exception("password or ssid too long");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(pwd.length);
        out.write(pwd, 0, pwd.length);
        out.write(name.length);
        out.write(name, 0, name.length);
        int sum = 0;
        for (byte b : out.toByteArray()) {
            sum += b & 0xFF;
        }
        out.write(sum & 0xFF);
        return out.toByteArray();
    }

    /**
     * Directed broadcast of the Wi-Fi subnet from the DHCP lease; a /24 when the lease has no
     * netmask. Null when there is no lease.
     */
    static InetAddress broadcastAddress(WifiManager wifiManager) throws Exception {
        if (wifiManager == null) {
            return null;
        }
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        if (dhcp == null || dhcp.ipAddress == 0) {
            return null;
        }
        int mask = dhcp.netmask != 0 ? dhcp.netmask : 0x00FFFFFF;
        int bc = (dhcp.ipAddress & mask) | ~mask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) ((bc >> (k * 8)) & 0xFF);
        }
        return InetAddress.getByAddress(quads);
    }

    /** The interface holding the phone's own address of the DHCP lease, or null. */
    static java.net.NetworkInterface wifiInterface(WifiManager wifiManager) {
        try {
            DhcpInfo dhcp = wifiManager == null ? null : wifiManager.getDhcpInfo();
            if (dhcp == null || dhcp.ipAddress == 0) {
                return null;
            }
            byte[] quads = new byte[4];
            for (int k = 0; k < 4; k++) {
                quads[k] = (byte) ((dhcp.ipAddress >> (k * 8)) & 0xFF);
            }
            return java.net.NetworkInterface.getByInetAddress(InetAddress.getByAddress(quads));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * One run: a sender thread for the frames and find queries, a receiver thread for answers.
     */
    private class Session {
        private final WifiManager wifiManager;
        private final byte[] block;
        private final InetAddress broadcast;
        private DatagramSocket dataSocket;
        private DatagramSocket findSocket;
        private WifiManager.MulticastLock multicastLock;
        volatile boolean running;
        private boolean sendErrorLogged;

        Session(WifiManager wifiManager, byte[] block, InetAddress broadcast) {
            this.wifiManager = wifiManager;
            this.block = block;
            this.broadcast = broadcast;
        }

        void open() throws SocketException {
            // The frames go out on the Wi-Fi interface of the lease (the phone's own address);
            // without one they stay on this host.
            java.net.MulticastSocket multicast;
            try {
                multicast = new java.net.MulticastSocket();
                java.net.NetworkInterface wifi = wifiInterface(wifiManager);
                if (wifi != null) {
                    multicast.setNetworkInterface(wifi);
                } else {
                    multicast.setTimeToLive(0);
                }
            } catch (java.io.IOException e) {
                throw new SocketException(e.getMessage());
            }
            dataSocket = multicast;
            try {
                findSocket = new DatagramSocket();
                findSocket.setBroadcast(true);
                findSocket.setSoTimeout(500);
            } catch (SocketException e) {
                dataSocket.close();
                throw e;
            }
            try {
                multicastLock = wifiManager.createMulticastLock(TAG);
                multicastLock.setReferenceCounted(false);
                multicastLock.acquire();
            } catch (RuntimeException e) {
                Log.w(TAG, "multicast lock: " + e.getMessage());
                multicastLock = null;
            }
        }

        void begin() {
            running = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    send();
                }
            }, "SmartLinkSend").start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    receive();
                }
            }, "SmartLinkReceive").start();
        }

        private void send() {
            long deadline = System.currentTimeMillis() + TIMEOUT;
            long nextFind = 0;
            byte[] find = FIND_MESSAGE.getBytes(UTF8);
            try {
                while (running && System.currentTimeMillis() < deadline) {
                    sendFrame(0, block.length, block.length);
                    for (int k = 1; running && 2 * (k - 1) < block.length; k++) {
                        int i = 2 * (k - 1);
                        sendFrame(k, block[i] & 0xFF, i + 1 < block.length ? block[i + 1] & 0xFF : 0);
                    }
                    long now = System.currentTimeMillis();
                    if (running && now >= nextFind) {
                        nextFind = now + FIND_INTERVAL;
                        try {
                            findSocket.send(new DatagramPacket(find, find.length, broadcast, FIND_PORT));
                        } catch (IOException e) {
                            if (running) {
                                Log.w(TAG, "find: " + e.getMessage());
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                return;
            }
            if (end()) {
                post(null);
            }
        }

        /**
         * A frame that cannot be sent (no multicast route yet, say) is skipped; the next round
         * sends it again.
         */
        private void sendFrame(int k, int b1, int b2) throws InterruptedException {
            byte[] payload = new byte[]{(byte) k, (byte) b1, (byte) b2};
            try {
                InetAddress group = InetAddress.getByAddress(new byte[]{(byte) 239, (byte) k, (byte) b1, (byte) b2});
                dataSocket.send(new DatagramPacket(payload, payload.length, group, DATA_PORT));
            } catch (IOException e) {
                if (running && !sendErrorLogged) {
                    sendErrorLogged = true;
                    Log.w(TAG, "frame: " + e.getMessage());
                }
            }
            Thread.sleep(FRAME_GAP);
        }

        private void receive() {
            byte[] buf = new byte[256];
            while (running) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    findSocket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                } catch (Exception e) {
                    break;
                }
                String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), UTF8).trim();
                if (text.equals(FIND_MESSAGE)) {
                    continue; // our own broadcast looped back
                }
                String[] fields = text.split(",");
                if (fields.length < 2 || !fields[1].trim().matches("[0-9A-Fa-f]{12}")) {
                    Log.d(TAG, "ignored answer: " + text);
                    continue;
                }
                String ip = fields[0].trim().isEmpty() ? packet.getAddress().getHostAddress() : fields[0].trim();
                SmartLinkedModule module = new SmartLinkedModule(fields[1].trim().toUpperCase(), ip,
                        fields.length > 2 ? fields[2].trim() : "");
                if (end()) {
                    post(module);
                }
                return;
            }
        }

        /**
         * Ends the run once; true for the caller that ended it.
         */
        private boolean end() {
            synchronized (this) {
                if (!running) {
                    return false;
                }
                running = false;
            }
            close();
            ended(this);
            return true;
        }

        /**
         * Stop from outside: ends the run without a callback.
         */
        void finish() {
            synchronized (this) {
                running = false;
            }
            close();
        }

        private void close() {
            dataSocket.close();
            findSocket.close();
            if (multicastLock != null && multicastLock.isHeld()) {
                multicastLock.release();
            }
        }

        /**
         * Module answered: onLinked then onCompleted; null: onTimeOut.
         */
        private void post(final SmartLinkedModule module) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    OnSmartLinkListener l = listener;
                    if (l == null) {
                        return;
                    }
                    if (module != null) {
                        l.onLinked(module);
                        l.onCompleted();
                    } else {
                        l.onTimeOut();
                    }
                }
            });
        }
    }
}
