/*
 * Plain serializable bean for the header fields, with no checks of its own. The wire fields are
 * unsigned but held in signed Java types, so readers mask them, as toString does. PacketUtils
 * writes only their low bits.
 */
package com.calsalio.udp.wifi.model;

import java.io.Serializable;

/**
 * Header fields of a LAN frame (see PacketUtils): who sent it and what it carries.
 */
public class UdpDeviceDataBean implements Serializable {

    /**
     * 0x5A, or 0xF2 for the older head; 0 means "not set" and is sent as 0x5A.
     */
    private byte packetStart;

    /**
     * Read back unsigned with & 0xFF; a wire value of 200 is stored as -56.
     */
    private byte protocolVersion;

    /**
     * Sixteen unsigned bits on the wire are held in a short, so 0x8001 reads here as -32767.
     */
    private short deviceType;

    private byte deviceSubType;

    /**
     * Product version of the device's data layout.
     */
    private byte dataVersion;

    /**
     * Twelve upper-case hex digits without separators; null or all zeros for a frame not tied to a
     * device.
     */
    private String deviceMac;

    /**
     * Frame number, 0 to 65535; a device answers with the number of the frame it answers.
     */
    private int frameSN;

    /**
     * Held signed like deviceType; toString masks it with 0xFFFF to print it as hex.
     */
    private short commandType;

    public byte getPacketStart() {
        return packetStart;
    }

    public void setPacketStart(byte packetStart) {
        this.packetStart = packetStart;
    }

    public byte getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(byte protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public byte getDeviceSubType() {
        return deviceSubType;
    }

    public void setDeviceSubType(byte deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    public byte getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(byte dataVersion) {
        this.dataVersion = dataVersion;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public int getFrameSN() {
        return frameSN;
    }

    /**
     * Stored unchecked. PacketUtils writes only the low 16 bits, and out replaces 0 with a fresh
     * number.
     */
    public void setFrameSN(int frameSN) {
        this.frameSN = frameSN;
    }

    public short getCommandType() {
        return commandType;
    }

    public void setCommandType(short commandType) {
        this.commandType = commandType;
    }

    @Override
    public String toString() {
        // Bytes and the command are masked so the string shows unsigned values; deviceType and
        // deviceSubType print signed.
        return "UdpDeviceDataBean{" +
                "packetStart=0x" + Integer.toHexString(packetStart & 0xFF) +
                ", protocolVersion=" + (protocolVersion & 0xFF) +
                ", deviceType=" + deviceType +
                ", deviceSubType=" + deviceSubType +
                ", dataVersion=" + (dataVersion & 0xFF) +
                ", deviceMac='" + deviceMac + '\'' +
                ", frameSN=" + frameSN +
                ", commandType=0x" + Integer.toHexString(commandType & 0xFFFF) +
                '}';
    }
}
