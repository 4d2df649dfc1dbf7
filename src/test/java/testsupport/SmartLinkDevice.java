/*
 * Simulates a module that is set up over the air before it joins the LAN. Besides the inherited
 * UDP socket it binds a second air socket and runs one of two listeners: the v3 sniffer rebuilds a
 * byte block from datagram lengths and checks it against the router's credentials, and the v7
 * responder answers the discovery probe. Both paths end in joinRouter, which sets onRouter once
 * and starts announcing a config report, after which the inherited config flow takes over. close
 * shuts the air socket, ending the listener, before the parent's.
 */
package testsupport;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A Hiflying module in SmartLink mode, then on the LAN as a {@link LanWifiDevice}.
 * <p>
 * v3 (sniffer): it hears the lengths of the phone's broadcasts on port 49999 (lead 76, index
 * 600 + i, value 300 + byte) and rebuilds the block [password length][password][ssid length][ssid]
 * [sum]; with a good sum and the router's SSID and password it joins the router.
 * v7: the SSID and password ride in multicast group addresses, which the loopback network does
 * not carry, so it joins when it hears the linker's "smartlinkfind" on port 48899 and answers it
 * with "ip,mac,mid".
 * On the router it announces itself with a config report (0x0001).
 */
public final class SmartLinkDevice extends LanWifiDevice {
    public volatile String heardSsid;
    public volatile String heardPassword;
    public volatile boolean onRouter;

    private final DatagramSocket air;
    private final String routerSsid;
    private final String routerPassword;
    /**
     * One decoded byte per slot, with -1 where nothing has been heard, so tryBlock can tell a gap
     * from a zero byte.
     */
    private final int[] block = new int[128];
    /**
     * The slot named by the last index datagram, waiting for its value; -1 when none is pending.
     */
    private int index = -1;

    private SmartLinkDevice(String mac, int type, int subType, boolean v7, String routerSsid, String routerPassword)
            throws IOException {
        // The v7 module uses the open frame head and v3 the old one.
        super(mac, type, subType, v7, 0);
        this.routerSsid = routerSsid;
        this.routerPassword = routerPassword;
        Arrays.fill(block, -1);
        air = new DatagramSocket(null);
        air.setReuseAddress(true);
        // Reuse is set before bind so the fixed SmartLink port can be bound again by the next
        // device.
        air.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), v7 ? 48899 : 49999));
        Thread t = new Thread(v7 ? this::answerFind : this::sniff, "smartlink-" + mac);
        t.setDaemon(true);
        t.start();
    }

    public static SmartLinkDevice v3(String mac, int type, int subType, String routerSsid, String routerPassword)
            throws IOException {
        return new SmartLinkDevice(mac, type, subType, false, routerSsid, routerPassword);
    }

    public static SmartLinkDevice v7(String mac, int type, int subType) throws IOException {
        return new SmartLinkDevice(mac, type, subType, true, null, null);
    }

    private void sniff() {
        byte[] buf = new byte[1024];
        // After the datagram that completes the join, the loop ends and no more lengths are read.
        while (!air.isClosed() && !onRouter) {
            DatagramPacket d = new DatagramPacket(buf, buf.length);
            try {
                air.receive(d);
            } catch (IOException e) {
                return;
            }
            int len = d.getLength();
            // A length from 600 to 727 names a slot, and the next length from 300 to 555 fills it,
            // so 603 then 365 set block[3] to 65. A value with no pending index is ignored, and
            // each index serves one value.
            if (len >= 600 && len < 600 + block.length) {
                index = len - 600;
            } else if (len >= 300 && len < 556 && index >= 0) {
                block[index] = len - 300;
                index = -1;
                tryBlock();
            }
        }
    }

    private void tryBlock() {
        int pwdLen = block[0];
        // block[0] holds the password length and block[pwdLen + 1] the SSID length, so password
        // "pw" with SSID "ab" lays out [2, p, w, 2, a, b, sum] with end 6.
        if (pwdLen < 0 || pwdLen + 1 >= block.length || block[pwdLen + 1] < 0) {
            return;
        }
        int ssidLen = block[pwdLen + 1];
        int end = pwdLen + ssidLen + 2;
        if (end >= block.length) {
            return;
        }
        // The sum covers every byte before end, lengths included, and only its low byte is
        // compared: for that example 430 & 0xFF = 174. Any unheard byte makes the attempt wait for
        // more datagrams.
        int sum = 0;
        byte[] bytes = new byte[end];
        for (int i = 0; i < end; i++) {
            if (block[i] < 0) {
                return;
            }
            sum += block[i];
            bytes[i] = (byte) block[i];
        }
        if (block[end] != (sum & 0xFF)) {
            return;
        }
        // The heard values are kept even when they do not match, so a test can see what the phone
        // sent.
        heardPassword = new String(bytes, 1, pwdLen, StandardCharsets.UTF_8);
        heardSsid = new String(bytes, pwdLen + 2, ssidLen, StandardCharsets.UTF_8);
        if (heardSsid.equals(routerSsid) && heardPassword.equals(routerPassword)) {
            joinRouter();
        }
    }

    private void answerFind() {
        byte[] buf = new byte[256];
        while (!air.isClosed()) {
            DatagramPacket d = new DatagramPacket(buf, buf.length);
            try {
                air.receive(d);
                // Trimming allows trailing whitespace or a newline on the probe. The reply goes to
                // the probe's own address and port, and only the first probe joins the router.
                if ("smartlinkfind".equals(new String(d.getData(), 0, d.getLength(), StandardCharsets.UTF_8).trim())) {
                    byte[] answer = ("127.0.0.1," + mac + ",HF-LPB200").getBytes(StandardCharsets.UTF_8);
                    air.send(new DatagramPacket(answer, answer.length, d.getAddress(), d.getPort()));
                    if (!onRouter) {
                        joinRouter();
                    }
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Synchronized with the onRouter check so only one announce task is ever started.
     */
    private synchronized void joinRouter() {
        if (!onRouter) {
            onRouter = true;
            announce((short) 0x0001);
        }
    }

    @Override
    public void close() {
        air.close();
        super.close();
    }
}
