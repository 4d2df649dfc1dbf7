/*
 * start encodes the credentials, works out the subnet broadcast address, opens a broadcast UDP
 * socket, takes a multicast lock and hands the socket to a background thread that loops send until
 * stop or the timeout. stop and the end of send share one cleanup path, both synchronized on the
 * linker. send calls stop only while its socket is still the current one, so an old thread cannot
 * end a newer run. Only the datagrams' lengths matter; their contents are all zero bytes.
 */
package com.calsalio.hf.v3;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;

/**
 * 汉枫V3 SmartLink(sniffer): a module listening in SmartLink mode cannot read the encrypted
 * frames of the router's network, only their lengths, so the router's password and SSID are sent
 * as the lengths of UDP broadcasts on the phone's Wi-Fi subnet (port {@value #PORT}).
 * <p>
 * Block: {@code [password length][password][ssid length][ssid][sum of the preceding bytes & 0xFF]}.
 * Each round sends {@value #LEAD_COUNT} lead frames of length {@value #LEAD_LENGTH}, then for byte
 * i of the block an index frame of length {@value #INDEX_BASE}+i and a value frame of length
 * {@value #VALUE_BASE}+byte. Rounds repeat until stop() or {@value #TIMEOUT} ms have passed. The
 * module, once on the router, announces itself on the LAN, where the bind module hears it.
 */
public class SnifferSmartLinker {

    protected static final String TAG = "SnifferSmartLinker";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    static final int PORT = 49999;
    static final int LEAD_LENGTH = 76;
    static final int LEAD_COUNT = 4;
    static final int INDEX_BASE = 600;
    /**
     * Value frames range over 300..555 and index frames over 600..698 for the largest block (99
     * bytes), so the two ranges never overlap.
     */
    static final int VALUE_BASE = 300;
    /**
     * Counted from the moment send begins; a new start begins a fresh count.
     */
    static final int TIMEOUT = 60 * 1000;
    /**
     * Pause after each datagram, in ms. One round of a 20-byte block is 4 + 40 frames, about 440
     * ms plus send time.
     */
    private static final int FRAME_GAP = 10;

    protected Context mContext;
    protected String ssid;
    protected String pswd;

    /**
     * Volatile so the sending thread sees stop() without holding the lock.
     */
    private volatile boolean running = false;
    /**
     * Socket of the current run; send compares its own socket with this one to know whether its
     * run is still current.
     */
    private DatagramSocket socket;
    private WifiManager.MulticastLock multicastLock;

    public SnifferSmartLinker(Context mContext) {
        // Only the application context is kept, so the linker holds no Activity.
        this.mContext = mContext.getApplicationContext();
    }

    /**
     * Starts sending the password given here and the SSID set on this linker. A run already going
     * is stopped first.
     *
     * @throws Exception when the phone is not on a Wi-Fi network, the password or SSID is too long,
     *                   or the socket cannot be opened
     */
    public synchronized void start(String password) throws Exception {
        // Stopping first closes the old socket, which ends the old thread's loop. That thread then
        // finds a different socket here and skips cleanup.
        stop();
        this.pswd = password;
        // Encoding runs before any socket is opened, so an over-long credential throws without
        // opening anything.
        final byte[] block = encode(password == null ? "" : password, ssid == null ? "" : ssid);
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        final InetAddress broadcast = broadcastAddress(wifiManager);
        // The earlier run is already stopped, so throwing here leaves the linker idle.
        if (broadcast == null) {
            throw new Exception("Wi-Fi is not connected");
        }
        final DatagramSocket s = new DatagramSocket();
        s.setBroadcast(true);
        socket = s;
        try {
            multicastLock = wifiManager.createMulticastLock(TAG);
            // Not reference counted, so the single release in stop frees the lock whatever the
            // acquire count.
            multicastLock.setReferenceCounted(false);
            multicastLock.acquire();
        } catch (RuntimeException e) {
            Log.w(TAG, "multicast lock: " + e.getMessage());
            multicastLock = null;
        }
        // Set just before the thread starts, so the thread's loop test passes on its first check.
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(s, block, broadcast);
            }
        }, "SnifferSmartLinker").start();
        Log.i(TAG, "start, ssid:" + ssid + " block:" + block.length + " bytes, broadcast:" + broadcast.getHostAddress());
    }

    public synchronized void stop() {
        running = false;
        if (socket != null) {
            socket.close();
            socket = null;
        }
        if (multicastLock != null) {
            if (multicastLock.isHeld()) {
                multicastLock.release();
            }
            multicastLock = null;
        }
    }

    private void send(DatagramSocket s, byte[] block, InetAddress broadcast) {
        long deadline = System.currentTimeMillis() + TIMEOUT;
        boolean errorLogged = false;
        try {
            // Each pass is one round: lead frames, then an index and a value frame for every block
            // byte. running is rechecked between frames, so stop takes effect within about one
            // frame gap.
            while (running && !s.isClosed() && System.currentTimeMillis() < deadline) {
                for (int i = 0; i < LEAD_COUNT && running; i++) {
                    errorLogged |= frame(s, broadcast, LEAD_LENGTH, errorLogged);
                }
                for (int i = 0; i < block.length && running; i++) {
                    errorLogged |= frame(s, broadcast, INDEX_BASE + i, errorLogged);
                    // A block byte 0xE9 gives a value frame of 300 + 233 = 533 bytes.
                    errorLogged |= frame(s, broadcast, VALUE_BASE + (block[i] & 0xFF), errorLogged);
                }
            }
        } catch (InterruptedException e) {
            // An interrupt ends the thread without the timeout cleanup.
            return;
        }
        synchronized (this) {
            // Cleans up only its own run: after stop or a newer start, socket no longer equals s.
            if (socket == s) {
                Log.i(TAG, "sending ended after " + TIMEOUT + " ms");
                stop();
            }
        }
    }

    /**
     * Sends one datagram of the given length; a failed send is skipped (logged once) and sent
     * again next round.
     *
     * @return whether a failure was logged
     */
    private boolean frame(DatagramSocket s, InetAddress broadcast, int length, boolean errorLogged) throws InterruptedException {
        boolean logged = false;
        try {
            s.send(new DatagramPacket(new byte[length], length, broadcast, PORT));
        } catch (IOException e) {
            // After stop closes the socket, sends fail with IOException; running is false by then,
            // so those failures are not logged.
            if (running && !errorLogged) {
                Log.w(TAG, "frame: " + e.getMessage());
                logged = true;
            }
        }
        Thread.sleep(FRAME_GAP);
        return logged;
    }

    static byte[] encode(String password, String ssid) throws Exception {
        byte[] pwd = password.getBytes(UTF8);
        byte[] name = ssid.getBytes(UTF8);
        // The limits count UTF-8 bytes, not characters: a 22-character Chinese SSID is 66 bytes
        // and is refused.
        if (pwd.length > 64 || name.length > 32) {
            throw new Exception("password or ssid too long");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // write(int) keeps only the low byte; the limits above keep both lengths below 256.
        out.write(pwd.length);
        out.write(pwd, 0, pwd.length);
        out.write(name.length);
        out.write(name, 0, name.length);
        // For password "ab" and SSID "c" the bytes are 2, 97, 98, 1, 99; their sum 297 & 0xFF
        // gives the checksum byte 41.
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
    static InetAddress broadcastAddress(WifiManager wifiManager) throws IOException {
        if (wifiManager == null) {
            return null;
        }
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        // An address of 0 is treated the same as no lease.
        if (dhcp == null || dhcp.ipAddress == 0) {
            return null;
        }
        int mask = dhcp.netmask != 0 ? dhcp.netmask : 0x00FFFFFF;
        int bc = (dhcp.ipAddress & mask) | ~mask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            // The first octet is taken from the lowest byte, the same order the code assumes for
            // the 0x00FFFFFF default mask.
            quads[k] = (byte) ((bc >> (k * 8)) & 0xFF);
        }
        return InetAddress.getByAddress(quads);
    }
}
