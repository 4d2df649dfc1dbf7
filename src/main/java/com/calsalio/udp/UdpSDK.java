/*
 * Wraps one DatagramSocket bound to a local port. Sends are queued to a single daemon sender
 * thread, so callers never block on the network. A daemon receive thread loops on the socket,
 * copies each datagram and hands it to the current callback, skipping the phone's own datagrams.
 * The volatile running flag, set false by close, stops both paths.
 */
package com.calsalio.udp;

import android.util.Log;

import com.calsalio.udp.wifi.callback.IRecevie;
import com.calsalio.udp.wifi.model.PacketBuffer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * A plain UDP socket on a local port: sends raw datagrams and hands every received one to the
 * callback, on its own receive thread.
 */
public class UdpSDK {

    private static final String TAG = "UdpSDK";
    /**
     * Receive buffer size; bytes of a longer datagram past this are lost, because DatagramSocket
     * truncates.
     */
    private static final int MAX_DATAGRAM = 2048;

    private final DatagramSocket socket;
    private final int localPort;
    private final ExecutorService sender;
    /**
     * Volatile because it is set by callers and read on the receive thread.
     */
    private volatile IRecevie callback;
    private volatile String localIp;
    private volatile boolean running = true;

    /**
     * Binds the port (0 for any free port) on every local address, with broadcast enabled, and
     * starts receiving.
     */
    public UdpSDK(int localPort) throws SocketException {
        // Created unbound so reuse-address can be set before bind; on a bind failure the socket is
        // closed so the port is not held.
        socket = new DatagramSocket(null);
        try {
            socket.setReuseAddress(true);
            socket.setBroadcast(true);
            socket.bind(new InetSocketAddress(localPort));
        } catch (SocketException e) {
            socket.close();
            throw e;
        }
        // Read back from the socket, so a requested port 0 becomes the port actually bound.
        this.localPort = socket.getLocalPort();
        sender = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "UdpSDK-send-" + this.localPort);
            // Daemon threads do not keep the process alive.
            thread.setDaemon(true);
            return thread;
        });
        Thread receiver = new Thread(this::receiveLoop, "UdpSDK-receive-" + this.localPort);
        receiver.setDaemon(true);
        receiver.start();
    }

    public void setCallback(IRecevie callback) {
        this.callback = callback;
    }

    /**
     * The phone's own address; datagrams from this address and the local port, such as a
     * broadcast coming back, are dropped.
     */
    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    /**
     * Sends on the sender thread; a failure is only logged.
     */
    public void send(final byte[] data, final String ip, final int port) {
        // After close, or with null data or ip, only a warning is logged.
        if (data == null || ip == null || !running) {
            Log.w(TAG, "nothing sent to " + ip + ":" + port + (running ? "" : ", socket closed"));
            return;
        }
        try {
            sender.execute(() -> {
                try {
                    // Runs later on the sender thread; an error here is logged and never reaches
                    // the caller.
                    socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
                } catch (IOException e) {
                    Log.e(TAG, "send to " + ip + ":" + port + " failed: " + e.getMessage());
                }
            });
        } catch (RejectedExecutionException e) {
            // Reached when close shut the executor after the running check.
            Log.w(TAG, "socket closed, nothing sent to " + ip + ":" + port);
        }
    }

    /**
     * Stops receiving and frees the port.
     */
    public void close() {
        running = false;
        sender.shutdown();
        // Closing the socket makes the blocked receive throw, which ends receiveLoop.
        socket.close();
    }

    private void receiveLoop() {
        // One buffer is reused for every datagram, so the callback gets a copy before the next
        // receive overwrites it.
        byte[] buffer = new byte[MAX_DATAGRAM];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                // A failure after close ends the loop; any other failure is logged and receiving
                // goes on.
                if (!running || socket.isClosed()) {
                    break;
                }
                Log.e(TAG, "receive failed: " + e.getMessage());
                continue;
            }
            String ip = packet.getAddress().getHostAddress();
            // With no local ip set, nothing is dropped, since equals(null) is false.
            if (ip.equals(localIp) && packet.getPort() == localPort) {
                continue;
            }
            // Read once so a concurrent setCallback cannot change it between the check and the
            // call.
            IRecevie receiver = callback;
            if (receiver != null) {
                byte[] data = Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength());
                try {
                    receiver.onRecevie(new PacketBuffer(data, data.length, ip, packet.getPort()));
                } catch (RuntimeException e) {
                    // A throwing callback is only printed, so the loop keeps receiving.
                    e.printStackTrace();
                }
            }
        }
    }
}
