/*
 * Mutable holder that PacketUtils fills in both directions. out builds data from deviceInfo, body
 * and credential, and in parses data into deviceInfo and body. ip, port and json are plain fields
 * with no tie to the frame. The convenience getters read through deviceInfo and return neutral
 * values while it is null.
 */
package com.calsalio.udp.wifi.model;

import com.calsalio.udp.wifi.utils.ByteUtils;

/**
 * One LAN packet: the address, the whole frame (data), its header (deviceInfo) and body, and the
 * body decoded to JSON when a protocol for the device is loaded.
 */
public class PacketModel {

    private String ip;
    private int port;
    /**
     * Set by PacketUtils.out or in. Setting it directly does not change deviceInfo or body until
     * in runs.
     */
    private byte[] data;
    private byte[] body;
    private String json;
    private byte packetStart;
    /**
     * Null until it is set or PacketUtils.in or out runs; out creates one if it is still null.
     */
    private UdpDeviceDataBean deviceInfo;
    /**
     * Key that PacketUtils.out signs the frame with; null for an unsigned frame.
     */
    private byte[] credential;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * The whole frame as sent or received.
     */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public byte getPacketStart() {
        // A non-zero header value wins over the field: a header of 0xF2 with the field at 0x5A
        // returns 0xF2, and a header left at 0 falls back to the field.
        return deviceInfo != null && deviceInfo.getPacketStart() != 0 ? deviceInfo.getPacketStart() : packetStart;
    }

    public void setPacketStart(byte packetStart) {
        this.packetStart = packetStart;
    }

    public UdpDeviceDataBean getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(UdpDeviceDataBean deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public byte[] getCredential() {
        return credential;
    }

    public void setCredential(byte[] credential) {
        this.credential = credential;
    }

    /**
     * Command word of the header; 0 without header.
     */
    public short getCommand() {
        return deviceInfo == null ? 0 : deviceInfo.getCommandType();
    }

    /**
     * MAC of the header; null without header.
     */
    public String getMacAddr() {
        return deviceInfo == null ? null : deviceInfo.getDeviceMac();
    }

    /**
     * Protocol version of the header as 0 to 255; 0 without header.
     */
    public int getProtocolVersion() {
        // The mask makes a stored byte of -1 read as 255.
        return deviceInfo == null ? 0 : deviceInfo.getProtocolVersion() & 0xFF;
    }

    @Override
    public String toString() {
        return "PacketModel{" +
                "ip='" + ip + '\'' +
                ", port=" + port +
                ", deviceInfo=" + deviceInfo +
                ", body=" + ByteUtils.toHexString(body) +
                ", json='" + json + '\'' +
                '}';
    }
}
