/*
 * Serialises one command into a framed byte packet. The frame holds a start byte, header bytes, a
 * command flag, the device ID, time zone, GMT time, a two-byte length, the payload and an end
 * byte. The Builder fills a single instance through its setters. assembleCommand then lays the
 * fields into a ByteBuffer sized from the payload, logs the packet as hex and returns it. deviceID
 * and timeGMT have no defaults, so both must be set before assembling.
 */
package com.calsalio.bluetoothoperate.assemble;

import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothoperate.listener.IHetCmdAssemble;
import com.calsalio.log.Logc;

import java.nio.ByteBuffer;

public class HetOldCmdAssemble extends BaseCmdAssemble implements IHetCmdAssemble {

    private byte startFlag = (byte) 0xF2;
    private byte deviceFirmwareVersion = 0x00;
    private byte protocolVersion=0x01;
    private byte encryptType = 0x00;
    private byte[] commandFlag;
    /**
     * Replaced on every assembleCommand call, so a value given to setDataLength does not reach the
     * packet.
     */
    private byte[] dataLength;
    private byte[] deviceID;
    private byte timeZone = 0x14;
    private byte[] timeGMT;
    private byte endFlag = (byte) 0xF3;

    public void setDataLength(byte [] data) {
        if(data!=null)
        this.dataLength = data.clone();
    }

    public void setProtocolVersion(byte protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setCommandFlag(byte[] flag) {
        if(flag!=null)
        this.commandFlag = flag.clone();
    }

    @Override
    public byte[] assembleCommand() {
        // Size of the packet without its payload
        int baseLength = 25;
        // packetLength counts the whole frame, and the length field carries that total rather than
        // the payload size: a 4-byte payload gives 25 + 4 = 29.
        int packetLength;
        if (data != null) {
            packetLength = baseLength + data.length;
            dataLength = ConvertUtil.intToBytesHigh(packetLength, 2);
        } else {
            packetLength = baseLength;
            dataLength = ConvertUtil.intToBytesHigh(packetLength, 2);
        }

        // The buffer is exactly packetLength long. With a two-byte command flag, the fixed fields
        // and the length field add up to 13 bytes, so deviceID and timeGMT must total 12 bytes.
        // More overflows the buffer; fewer leaves zero bytes at the end.
        ByteBuffer byteBuffer = ByteBuffer.allocate(packetLength);
        byteBuffer.put(startFlag);
        byteBuffer.put((byte) 0);//设备型号
        byteBuffer.put(deviceFirmwareVersion);
        byteBuffer.put((byte) 0);//电量扩展字节
        byteBuffer.put(protocolVersion);
        byteBuffer.put(encryptType);
        if (commandFlag != null) {
            byteBuffer.put(commandFlag);
        } else {
            // A missing command flag becomes two zero bytes, which keeps the later fields at their
            // offsets.
            byteBuffer.put(new byte[2]);
        }
        byteBuffer.put(deviceID);
        byteBuffer.put(timeZone);
        byteBuffer.put(timeGMT);
        byteBuffer.put(dataLength);
        if (data != null) {
            byteBuffer.put(data);
        } else {
            byteBuffer.put(new byte[0]);
        }
        byteBuffer.put(endFlag);
        Logc.i("send packet:" + HexUtil.encodeHexStr(byteBuffer.array()));
        return byteBuffer.array();
    }

    /**
     * Each setter changes the one instance created in the constructor, so repeated assembleCommand
     * calls reuse every value set so far.
     */
    public static class Builder {
        private HetOldCmdAssemble hetCmdAssemble;
        public Builder() {
            hetCmdAssemble = new HetOldCmdAssemble();
        }
        public Builder setTimeZone(byte timeZone) {
            hetCmdAssemble.setTimeZone(timeZone);
            return this;
        }
        public Builder setDeviceId(byte[] deviceId) {
            hetCmdAssemble.setDeviceID(deviceId);
            return this;
        }
        public Builder setTimeGMT(byte[] timeGMT) {
            hetCmdAssemble.setTimeGMT(timeGMT);
            return this;
        }

        public Builder setProtocolVersion(byte v) {
            hetCmdAssemble.setProtocolVersion(v);
            return this;
        }

        public Builder setCommandFlag(byte[] commandFlag) {
            hetCmdAssemble.setCommandFlag(commandFlag);
            return this;
        }

        public Builder setData(byte[] data) {
            hetCmdAssemble.setData(data);
            return this;
        }

        public byte[] assembleCommand() {
            return hetCmdAssemble.assembleCommand();
        }
    }

    public void setDeviceFirmwareVersion(byte deviceFirmwareVersion) {
        this.deviceFirmwareVersion = deviceFirmwareVersion;
    }

    public void setEncryptType(byte encryptType) {
        this.encryptType = encryptType;
    }

    public void setDeviceID(byte[] deviceID) {
        // Clones the array so later changes by the caller don't alter the packet; a null argument
        // throws a NullPointerException here.
        this.deviceID = deviceID.clone();
    }

    public void setTimeZone(byte timeZone) {
        this.timeZone = timeZone;
    }

    public void setTimeGMT(byte[] timeGMT) {
        this.timeGMT = timeGMT.clone();
    }

    public void setEndFlag(byte endFlag) {
        this.endFlag = endFlag;
    }
}
