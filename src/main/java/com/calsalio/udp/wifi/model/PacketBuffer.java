/*
 * Immutable carrier for one datagram handed to IRecevie.
 */
package com.calsalio.udp.wifi.model;

/**
 * One received datagram: its bytes and the address it came from.
 */
public class PacketBuffer {

    private final byte[] data;
    private final int length;
    private final String ip;
    private final int port;

    /**
     * The array is kept as given, not copied, so the caller must not reuse it after building the
     * buffer.
     */
    public PacketBuffer(byte[] data, int length, String ip, int port) {
        this.data = data;
        this.length = length;
        this.ip = ip;
        this.port = port;
    }

    /**
     * Exactly the received bytes (length bytes).
     */
    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
