/*
 * Singleton that owns one socket on APP_PORT and three daemon threads: a receiver that parses
 * datagrams, a single sender that every outgoing frame passes through, and a scheduler that runs
 * keepAlive every second and resends set configs. The devices map, keyed by MAC, is filled only by
 * received frames and gives the address and header fields for every frame sent to a device. The
 * pending map, keyed by frame number, ties a set config to its answer. init must come before any
 * send; unBind stops the threads and clears that state.
 */
package com.calsalio.udp.core;

import android.content.Context;
import android.util.Log;

import com.calsalio.udp.core.Utils.IpUtils;
import com.calsalio.udp.core.keepalive.OnDeviceOnlineListener;
import com.calsalio.udp.core.observer.IObserver;
import com.calsalio.udp.core.observer.Observable;
import com.calsalio.udp.wifi.callback.OnSendListener;
import com.calsalio.udp.wifi.model.PacketModel;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;
import com.calsalio.udp.wifi.packet.PacketParseException;
import com.calsalio.udp.wifi.packet.PacketUtils;
import com.calsalio.udp.wifi.utils.ByteUtils;
import com.calsalio.udp.wifi.utils.FrameID;
import com.calsalio.xml.protocol.ProtocolManager;
import com.calsalio.xml.protocol.coder.exception.EncodeException;
import com.calsalio.xml.protocol.model.PacketDataBean;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * LAN transport of the Wi-Fi devices (frames as in PacketUtils).
 * <p>
 * The app listens on APP_PORT. Devices send their config (0x0001), run (0x0002) and error (0x0004)
 * reports there; every frame with a device MAC records the device's address and marks it online,
 * and reports are decoded to JSON when ProtocolManager has the device's protocol. Each parsed frame
 * goes to the data interceptor and to the observers of Observable.
 * <p>
 * The app sends set config (0x0010) to a device and waits for an answer with the same frame number
 * (normally its config report), sending again every second for up to three seconds. Get config
 * (0x0020) is broadcast to DEVICE_PORT and sent to every known device. Watched devices
 * (OnDeviceOnlineListener.push) get a heartbeat (0x0030) every five seconds; a device that sent
 * nothing for fifteen seconds is offline.
 */
public class UdpDataManager {

    private static final String TAG = "UdpDataManager";

    /**
     * Local port of the app.
     */
    public static final int APP_PORT = 18898;
    /**
     * Port the devices listen on.
     */
    public static final int DEVICE_PORT = 18899;

    public static final short CMD_CONFIG_REPORT = 0x0001;
    public static final short CMD_RUN_REPORT = 0x0002;
    public static final short CMD_ERROR_REPORT = 0x0004;
    public static final short CMD_SET_CONFIG = 0x0010;
    public static final short CMD_GET_CONFIG = 0x0020;
    public static final short CMD_HEARTBEAT = 0x0030;

    /**
     * keepAlive runs every CHECK_INTERVAL, and heartbeats and offline reports are checked only
     * then, so their timing is precise to about one second.
     */
    private static final long CHECK_INTERVAL = 1000;
    private static final long HEARTBEAT_INTERVAL = 5000;
    private static final long OFFLINE_TIMEOUT = 15000;
    private static final long RESEND_INTERVAL = 1000;
    /**
     * A set config is resent every RESEND_INTERVAL until answered or until ACK_TIMEOUT has passed
     * since the first send.
     */
    private static final long ACK_TIMEOUT = 3000;
    /**
     * Receive buffer size; DatagramSocket drops the part of a longer datagram past this.
     */
    private static final int MAX_DATAGRAM = 2048;

    /**
     * What the last frame of a device told about it.
     */
    private static class LanDevice {
        /**
         * MAC exactly as carried in the device's frames, the same string used as its key in
         * devices.
         */
        String mac;
        /**
         * Source address and port of the device's last frame; frames to the device are sent there.
         */
        String ip;
        int port;
        /**
         * Header fields copied from the device's last frame and reused in frames sent back to it.
         */
        byte packetStart;
        byte protocolVersion;
        short deviceType;
        byte deviceSubType;
        byte dataVersion;
        /**
         * Written by the receive thread, read by keepAlive and by isLanOnline callers on other
         * threads.
         */
        volatile long lastSeen;
    }

    /**
     * A set config waiting for its answer.
     */
    private static class PendingSend {
        /**
         * MAC the answer must come from; a frame with the same number from another device does not
         * complete the send.
         */
        String mac;
        int frameSN;
        /**
         * What the caller sent (JSON text or body bytes), handed back to onSendFailed.
         */
        Object data;
        OnSendListener listener;
        /**
         * Time of the first send, from which ACK_TIMEOUT is measured.
         */
        long start;
        /**
         * Resend task, cancelled by whichever of answer, timeout or failure removes the send from
         * pending.
         */
        ScheduledFuture<?> future;
    }

    /**
     * Entries are replaced by newer frames but removed only when unBind clears the map.
     */
    private final Map<String, LanDevice> devices = new ConcurrentHashMap<>();
    /**
     * A send is completed by whoever removes it from here, so only one outcome reaches its
     * listener.
     */
    private final Map<Integer, PendingSend> pending = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<OnDeviceOnlineListener> onlineListeners = new CopyOnWriteArrayList<>();
    private volatile IObserver dataInterceptor;

    /**
     * Non-null exactly while open; requireOpen reads it to refuse work before init or after
     * unBind.
     */
    private volatile DatagramSocket socket;
    private volatile ExecutorService sender;
    private volatile ScheduledExecutorService scheduler;
    private volatile Context context;
    /**
     * Touched only by keepAlive on the single scheduler thread; starting at 0 makes the first
     * round send heartbeats.
     */
    private long lastHeartbeat;

    private UdpDataManager() {
    }

    /**
     * The Holder class loads on first call, giving one lazily created instance without locking.
     */
    public static UdpDataManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Opens APP_PORT and starts receiving and the keep-alive; does nothing when already open.
     */
    public synchronized void init(Context context) throws SocketException {
        if (context != null) {
            // The application context is kept when there is one; this runs even when the port is
            // already open, so the context is updated.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (socket != null) {
            return;
        }
        // Created unbound so reuse-address can be set before binding; on failure it is closed so
        // the port is released.
        DatagramSocket datagramSocket = new DatagramSocket(null);
        try {
            datagramSocket.setReuseAddress(true);
            datagramSocket.setBroadcast(true);
            datagramSocket.bind(new InetSocketAddress(APP_PORT));
        } catch (SocketException e) {
            datagramSocket.close();
            throw e;
        }
        // Published only after binding succeeds, so a failed init leaves the manager closed.
        socket = datagramSocket;
        sender = Executors.newSingleThreadExecutor(r -> daemon(r, "udp-send"));
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "udp-keepalive"));
        // Fixed delay: each check starts one second after the previous one ends.
        scheduler.scheduleWithFixedDelay(this::keepAlive, CHECK_INTERVAL, CHECK_INTERVAL, TimeUnit.MILLISECONDS);
        // The loop gets this socket, not the field, so it ends when this socket closes even if a
        // later init opens another.
        final DatagramSocket receiving = datagramSocket;
        daemon(() -> receiveLoop(receiving), "udp-receive-" + ByteUtils.getCurrentTime()).start();
        Log.i(TAG, "listening on port " + APP_PORT);
    }

    /**
     * Closes the port. Sends still waiting for an answer fail, and the devices seen so far are
     * forgotten.
     */
    public synchronized void unBind(Context context) {
        DatagramSocket datagramSocket = socket;
        if (datagramSocket == null) {
            return;
        }
        // Cleared first so new sends fail in requireOpen while the rest shuts down.
        socket = null;
        datagramSocket.close();
        // Queued sends still run, but they fail on the closed socket and are only logged.
        sender.shutdown();
        // Interrupts and cancels keepAlive and every resend task.
        scheduler.shutdownNow();
        for (Integer frameSN : pending.keySet()) {
            // remove hands the send to only one caller, so a send answered or timed out meanwhile
            // is not failed again.
            PendingSend send = pending.remove(frameSN);
            if (send != null && send.listener != null) {
                send.listener.onSendFailed(CMD_SET_CONFIG, send.data, new IOException("UDP service stopped"));
            }
        }
        devices.clear();
        Log.i(TAG, "port " + APP_PORT + " closed");
    }

    /**
     * Receives every parsed frame before the observers; null removes it.
     */
    public void setDataInterceptor(IObserver dataInterceptor) {
        this.dataInterceptor = dataInterceptor;
    }

    public void registerDeviceOnlineListener(OnDeviceOnlineListener listener) {
        if (listener != null) {
            // A listener registered twice is kept once.
            onlineListeners.addIfAbsent(listener);
        }
    }

    public void unregisterDeviceOnlineListener(OnDeviceOnlineListener listener) {
        onlineListeners.remove(listener);
    }

    /**
     * Whether a frame from the device arrived within the offline timeout.
     */
    public boolean isLanOnline(String macAddr) {
        LanDevice device = device(macAddr);
        // Online means seen less than OFFLINE_TIMEOUT ago: 14.9 s is online, exactly 15 s is
        // offline, and a MAC never seen is offline.
        return device != null && System.currentTimeMillis() - device.lastSeen < OFFLINE_TIMEOUT;
    }

    /**
     * Sends the packet to its address. Without data, the frame is built first from its header and
     * body (PacketUtils.out); with data, the bytes go out as they are.
     */
    public void send(PacketModel packet) throws IOException {
        if (packet == null) {
            throw new IOException("packet is null");
        }
        if (packet.getData() == null) {
            // The frame is built before transmit's open check, so a closed manager still encodes
            // it and then throws IOException.
            PacketUtils.out(packet);
        }
        transmit(packet.getData(), packet.getIp(), packet.getPort());
    }

    /**
     * Encodes the control JSON with the device's protocol and sends it as set config, signed with
     * the credential. An encoding failure reaches onSendFailed as EncodeException.
     */
    public void send(String json, byte[] credential, String mac, OnSendListener listener) throws IOException {
        // Only a closed manager throws; an unknown device or an encoding error goes to the
        // listener, and the method returns normally.
        requireOpen();
        LanDevice device = device(mac);
        if (device == null) {
            fail(listener, json, new IOException("device " + mac + " is not on the LAN"));
            return;
        }
        PacketDataBean bean = new PacketDataBean();
        bean.setJson(json);
        bean.setCommand(CMD_SET_CONFIG);
        bean.setDeviceMac(device.mac);
        bean.setDeviceType(device.deviceType);
        bean.setDeviceSubType(device.deviceSubType);
        // Byte widened as unsigned: 0xFF becomes 255, not -1.
        bean.setDataVersion(device.dataVersion & 0xFF);
        byte[] body;
        try {
            body = ProtocolManager.getInstance().encode(bean);
        } catch (EncodeException e) {
            fail(listener, json, e);
            return;
        }
        sendSetConfig(device, body, credential, json, listener);
    }

    /**
     * Sends body bytes that are already encoded as set config, signed with the credential.
     */
    public void send(byte[] body, byte[] credential, String mac, OnSendListener listener) throws IOException {
        requireOpen();
        LanDevice device = device(mac);
        if (device == null) {
            fail(listener, body, new IOException("device " + mac + " is not on the LAN"));
            return;
        }
        sendSetConfig(device, body, credential, body, listener);
    }

    /**
     * Asks the devices for their config: broadcast to DEVICE_PORT and sent to every known device.
     * They answer with a config report.
     */
    public void requestConfigData(byte[] credential) throws IOException {
        requireOpen();
        // The header carries only the command, since no single device is addressed.
        UdpDeviceDataBean info = new UdpDeviceDataBean();
        info.setCommandType(CMD_GET_CONFIG);
        PacketModel packet = new PacketModel();
        packet.setDeviceInfo(info);
        packet.setCredential(credential);
        // Built once and reused for every broadcast address and known device.
        PacketUtils.out(packet);
        for (InetAddress broadcast : IpUtils.getBroadcastAddresses()) {
            // An exception from transmit leaves the loop, so the remaining addresses are skipped.
            transmit(packet.getData(), broadcast.getHostAddress(), DEVICE_PORT);
        }
        for (LanDevice device : devices.values()) {
            // Devices already known also get the frame at the address and port of their last
            // frame.
            transmit(packet.getData(), device.ip, device.port);
        }
    }

    private void sendSetConfig(LanDevice device, byte[] body, byte[] credential, Object data, OnSendListener listener)
            throws IOException {
        final PacketModel packet = packetFor(device, CMD_SET_CONFIG, body);
        packet.setCredential(credential);
        // Encoded once; every resend sends these same bytes with the same frame number.
        PacketUtils.out(packet);

        final PendingSend send = new PendingSend();
        send.mac = device.mac;
        send.frameSN = packet.getDeviceInfo().getFrameSN();
        send.data = data;
        send.listener = listener;
        send.start = System.currentTimeMillis();
        // Registered before the first transmit so a fast answer is still matched.
        pending.put(send.frameSN, send);
        try {
            send.future = scheduler.scheduleWithFixedDelay(() -> retry(send, packet), RESEND_INTERVAL, RESEND_INTERVAL,
                    TimeUnit.MILLISECONDS);
            transmit(packet.getData(), packet.getIp(), packet.getPort());
        } catch (IOException | RejectedExecutionException e) {
            // Fails only if this send is still the one registered, so it is never reported twice.
            if (pending.remove(send.frameSN, send)) {
                if (send.future != null) {
                    send.future.cancel(false);
                }
                fail(listener, data, e);
            }
        }
    }

    private void retry(PendingSend send, PacketModel packet) {
        // The entry was completed or replaced under the same number, so this task just stops.
        if (pending.get(send.frameSN) != send) {
            send.future.cancel(false);
            return;
        }
        // With start 0: the runs near 1000 and 2000 resend, and the run near 3000 fails the send
        // with TimeoutException. Fixed delays push these times a little later.
        if (System.currentTimeMillis() - send.start >= ACK_TIMEOUT) {
            if (pending.remove(send.frameSN, send)) {
                send.future.cancel(false);
                fail(send.listener, send.data, new TimeoutException("no answer from " + send.mac + " to frame " + send.frameSN));
            }
            return;
        }
        try {
            transmit(packet.getData(), packet.getIp(), packet.getPort());
        } catch (IOException e) {
            // A failed resend is only logged; the timeout still ends the send.
            Log.w(TAG, "resend to " + send.mac + " failed: " + e.getMessage());
        }
    }

    private PacketModel packetFor(LanDevice device, short command, byte[] body) {
        UdpDeviceDataBean info = new UdpDeviceDataBean();
        info.setPacketStart(device.packetStart);
        info.setProtocolVersion(device.protocolVersion);
        info.setDeviceType(device.deviceType);
        info.setDeviceSubType(device.deviceSubType);
        info.setDataVersion(device.dataVersion);
        info.setDeviceMac(device.mac);
        // Keeps the low 16 bits, so the number is 0 to 65535; e.g. -1 becomes 65535.
        info.setFrameSN(FrameID.getFrameID() & 0xFFFF);
        info.setCommandType(command);
        PacketModel packet = new PacketModel();
        packet.setDeviceInfo(info);
        // Body may be null, as for heartbeats.
        packet.setBody(body);
        packet.setIp(device.ip);
        packet.setPort(device.port);
        return packet;
    }

    private void transmit(final byte[] data, final String ip, final int port) throws IOException {
        final DatagramSocket datagramSocket = requireOpen();
        // Port 0 or below is refused along with null data or address.
        if (data == null || ip == null || port <= 0) {
            throw new IOException("nothing to send to " + ip + ":" + port);
        }
        try {
            // Only queues the datagram. A normal return means queued, not delivered, and a later
            // send error is only logged.
            sender.execute(() -> {
                try {
                    datagramSocket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
                } catch (IOException e) {
                    Log.e(TAG, "send to " + ip + ":" + port + " failed: " + e.getMessage());
                }
            });
        } catch (RejectedExecutionException e) {
            // The executor was shut down by unBind after the open check.
            throw new IOException("UDP service stopped", e);
        }
    }

    private DatagramSocket requireOpen() throws IOException {
        DatagramSocket datagramSocket = socket;
        if (datagramSocket == null) {
            throw new IOException("UDP service not started");
        }
        return datagramSocket;
    }

    private void receiveLoop(DatagramSocket datagramSocket) {
        byte[] buffer = new byte[MAX_DATAGRAM];
        // Ends once this socket is closed; a receive error on an open socket is logged and
        // receiving continues.
        while (!datagramSocket.isClosed()) {
            DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
            try {
                datagramSocket.receive(datagram);
            } catch (IOException e) {
                if (!datagramSocket.isClosed()) {
                    Log.e(TAG, "receive failed: " + e.getMessage());
                }
                continue;
            }
            try {
                // A RuntimeException from parsing, listeners or observers is printed, so one bad
                // frame does not stop receiving.
                handle(datagram, datagramSocket.getLocalPort());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void handle(DatagramPacket datagram, int localPort) {
        String ip = datagram.getAddress().getHostAddress();
        // Drops datagrams from this port at the address IpUtils.getLocalIP gives for the context.
        if (datagram.getPort() == localPort && ip.equals(IpUtils.getLocalIP(context))) {
            // Our own broadcast coming back.
            return;
        }
        PacketModel packet = new PacketModel();
        packet.setIp(ip);
        packet.setPort(datagram.getPort());
        // Copied because the receive buffer is reused for the next datagram.
        packet.setData(Arrays.copyOfRange(datagram.getData(), datagram.getOffset(), datagram.getOffset() + datagram.getLength()));
        if (datagram.getLength() > 0) {
            // The first byte is set as packet start before parsing; an empty datagram leaves it
            // unset.
            packet.setPacketStart(packet.getData()[0]);
        }
        try {
            PacketUtils.in(packet);
        } catch (PacketParseException e) {
            // Frames PacketUtils.in rejects go nowhere else: no device update, no interceptor and
            // no observers.
            Log.w(TAG, "dropped datagram from " + ip + ":" + datagram.getPort() + ": " + e.getMessage());
            return;
        }
        UdpDeviceDataBean info = packet.getDeviceInfo();
        String mac = info.getDeviceMac();
        // Frames without a MAC skip the device bookkeeping but still reach the interceptor and
        // observers.
        if (!ByteUtils.isNull(mac)) {
            LanDevice device = devices.get(mac);
            if (device == null) {
                device = new LanDevice();
                device.mac = mac;
            }
            // Address, port and header are always taken from the latest frame, so a device that
            // changes address is followed.
            device.ip = ip;
            device.port = datagram.getPort();
            device.packetStart = info.getPacketStart();
            device.protocolVersion = info.getProtocolVersion();
            device.deviceType = info.getDeviceType();
            device.deviceSubType = info.getDeviceSubType();
            device.dataVersion = info.getDataVersion();
            device.lastSeen = System.currentTimeMillis();
            devices.put(mac, device);

            // Decoded before listeners, the pending match and observers see the packet, so all of
            // them get the JSON when it can be made.
            decode(packet);

            for (OnDeviceOnlineListener listener : onlineListeners) {
                // Every listener hears every MAC that sends a frame, not only the MACs it watches.
                listener.update(mac, true);
            }
            // Any frame from the same device with the pending frame number completes the send,
            // whatever its command.
            PendingSend send = pending.get(info.getFrameSN());
            if (send != null && mac.equals(send.mac) && pending.remove(info.getFrameSN(), send)) {
                if (send.future != null) {
                    send.future.cancel(false);
                }
                if (send.listener != null) {
                    // Success is given the received packet, not the data that was sent.
                    send.listener.onSendSucess(CMD_SET_CONFIG, packet);
                }
            }
        }
        IObserver interceptor = dataInterceptor;
        if (interceptor != null) {
            // The interceptor sees each frame before Observable's observers.
            interceptor.receive(packet);
        }
        Observable.notifyObservers(packet);
    }

    /**
     * Sets the JSON of a config, run or error report when the device's protocol is loaded.
     */
    private void decode(PacketModel packet) {
        short command = packet.getCommand();
        // Only reports are decoded; other commands are passed on without JSON.
        if (command != CMD_CONFIG_REPORT && command != CMD_RUN_REPORT && command != CMD_ERROR_REPORT) {
            return;
        }
        if (!ProtocolManager.getInstance().isLoad()) {
            return;
        }
        UdpDeviceDataBean info = packet.getDeviceInfo();
        PacketDataBean bean = new PacketDataBean();
        bean.setBody(packet.getBody());
        bean.setCommand(command);
        bean.setDeviceMac(info.getDeviceMac());
        bean.setDeviceType(info.getDeviceType());
        bean.setDeviceSubType(info.getDeviceSubType());
        bean.setDataVersion(info.getDataVersion() & 0xFF);
        packet.setJson(ProtocolManager.getInstance().decode(bean));
    }

    /**
     * Reports online changes of the watched devices and sends their heartbeats.
     */
    private void keepAlive() {
        try {
            long now = System.currentTimeMillis();
            // Example: lastHeartbeat 10000, then runs at 14000 (no heartbeat) and 15000
            // (heartbeat; lastHeartbeat becomes 15000).
            boolean heartbeat = now - lastHeartbeat >= HEARTBEAT_INTERVAL;
            if (heartbeat) {
                lastHeartbeat = now;
            }
            // A MAC watched by several listeners gets one heartbeat per round.
            Set<String> beaten = new HashSet<>();
            for (OnDeviceOnlineListener listener : onlineListeners) {
                for (String mac : listener.getMacs()) {
                    LanDevice device = devices.get(mac);
                    // Called every round with the current state, whether or not it changed.
                    listener.update(mac, device != null && now - device.lastSeen < OFFLINE_TIMEOUT);
                    // Heartbeats go only to devices already seen, because the address comes from
                    // their last frame.
                    if (heartbeat && device != null && beaten.add(mac)) {
                        PacketModel packet = packetFor(device, CMD_HEARTBEAT, null);
                        PacketUtils.out(packet);
                        transmit(packet.getData(), packet.getIp(), packet.getPort());
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // Caught so the scheduled task keeps running, since an exception escaping it would
            // stop all later runs. It still ends this round, skipping the remaining MACs.
            Log.w(TAG, "keep-alive: " + e.getMessage());
        }
    }

    private LanDevice device(String mac) {
        if (mac == null) {
            return null;
        }
        // Separators are removed, spaces trimmed and letters made upper case, e.g.
        // "a1:b2:c3:d4:e5:f6" looks up "A1B2C3D4E5F6"; the map keys are MACs exactly as received.
        return devices.get(mac.replace(":", "").replace("-", "").trim().toUpperCase());
    }

    private static void fail(OnSendListener listener, Object data, Throwable throwable) {
        Log.w(TAG, "send failed: " + throwable);
        if (listener != null) {
            // Every failure is reported as a set config failure, with the caller's data.
            listener.onSendFailed(CMD_SET_CONFIG, data, throwable);
        }
    }

    private static Thread daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        // Daemon, so these threads do not keep the process running.
        thread.setDaemon(true);
        return thread;
    }

    private static class Holder {
        private static final UdpDataManager INSTANCE = new UdpDataManager();
    }
}
