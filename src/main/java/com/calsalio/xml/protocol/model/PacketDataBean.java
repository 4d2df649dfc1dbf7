/*
 * Mutable carrier for one packet in either direction. Encode callers fill json, decode callers
 * fill body, and the command, device type, subtype and data version select the protocol. Every
 * field starts at its Java default, so an unset command or dataVersion is 0.
 */
package com.calsalio.xml.protocol.model;

import java.io.Serializable;

/**
 * One packet handed to ProtocolManager: the control JSON to encode, or the body bytes to decode,
 * with the command and the device that identify which protocol applies.
 */
public class PacketDataBean implements Serializable {

    /**
     * Control (or decoded) data as a JSON object.
     */
    private String json;

    /**
     * Packet body bytes, without any frame header.
     */
    private byte[] body;

    /**
     * Command word. The short keeps only the low 16 bits, so 0xA041 is stored as a negative
     * value; ProtocolManager compares it as unsigned.
     */
    private short command;

    private String deviceMac;

    /**
     * DeviceProBean holds the type as an int; narrowing it to this short keeps only the low 16
     * bits, so ids above 32767 read back negative.
     */
    private short deviceType;

    /**
     * A byte keeps only the low 8 bits, so a subtype of 200 reads back as -56.
     */
    private byte deviceSubType;

    /**
     * Product version of the protocol the device speaks; 0 means "use the newest".
     */
    private int dataVersion;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    /**
     * The array itself is returned and stored, not a copy, so changes made by either side are seen
     * by the other.
     */
    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public short getCommand() {
        return command;
    }

    public void setCommand(short command) {
        this.command = command;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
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

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    @Override
    public String toString() {
        // Masking with 0xFFFF prints the command as unsigned hex, so a stored -24511 shows as a041
        // instead of ffffa041. Only the body's length is printed, and a null body counts as 0.
        return "PacketDataBean{" +
                "command=0x" + Integer.toHexString(command & 0xFFFF) +
                ", deviceMac='" + deviceMac + '\'' +
                ", deviceType=" + deviceType +
                ", deviceSubType=" + deviceSubType +
                ", dataVersion=" + dataVersion +
                ", json='" + json + '\'' +
                ", bodyLength=" + (body == null ? 0 : body.length) +
                '}';
    }
}
