/*
 * Holds one received UDP datagram: its source address and port, raw bytes with a length, and what
 * the protocol parser pulled out (device type and subtype, MAC, command and body). Plain getters
 * and setters only; nothing here parses or validates, and the arrays are stored and returned as
 * the same objects, not copies.
 */
package com.calsalio.module.bean;

import java.io.Serializable;

/**
 * IUdpSDK 收到的一个数据报：来源地址、原始数据，以及协议解析得到的设备类型、MAC、命令和数据体。
 * Fields the parser could not fill keep their defaults (0 or null).
 */
public class UdpSDKDataBean implements Serializable {
    private String ip;
    private int port;
    /**
     * Set separately from data; nothing in this class keeps it equal to data.length.
     */
    private int length;
    private byte[] data;
    /**
     * Kept apart from data, which holds the whole datagram.
     */
    private byte[] body;
    private int deviceType;
    private int devSubType;
    private String devMac;
    /**
     * A short holds the command word, so values above 32767 appear negative here.
     */
    private short command;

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

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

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

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDevSubType() {
        return devSubType;
    }

    public void setDevSubType(int devSubType) {
        this.devSubType = devSubType;
    }

    public String getDevMac() {
        return devMac;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public short getCommand() {
        return command;
    }

    public void setCommand(short command) {
        this.command = command;
    }
}
