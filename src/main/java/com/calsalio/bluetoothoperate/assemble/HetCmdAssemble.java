/*
 * Each assembleCommand call builds a new frame from the fields set through Builder or the setters,
 * so the length and CRC are computed again every time.
 */
package com.calsalio.bluetoothoperate.assemble;

import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothoperate.listener.IHetCmdAssemble;
import com.calsalio.bluetoothoperate.utils.CRCUtil;
import com.calsalio.log.Logc;

import java.nio.ByteBuffer;

/**
 * Builds the open platform (3A) frame: 0x3A, a 2-byte length, the protocol version, a 2-byte
 * command, the payload and a CRC8. The length counts every byte after the length field (version,
 * command, payload and CRC), so a frame is always length + 3 bytes long; the CRC covers byte 1 up
 * to the byte before it. HetOpenPlatformParser, HetOpenPlatformEncrypt and the device classes read
 * this same layout.
 */
public class HetCmdAssemble extends BaseCmdAssemble implements IHetCmdAssemble {

    private static final byte START_FLAG = 0x3A;
    /**
     * Bytes of a frame without payload: start, 2 length bytes, version, 2 command bytes, CRC.
     */
    private static final int BASE_LENGTH = 7;

    /**
     * Always 0x01, since no setter changes it.
     */
    private byte protocolVersion = 0x01;
    private byte[] commandFlag;

    /**
     * A null flag keeps any earlier flag instead of clearing it.
     */
    public void setCommandFlag(byte[] flag) {
        if (flag != null) {
            this.commandFlag = flag.clone();
        }
    }

    @Override
    public byte[] assembleCommand() {
        int dataLength = data == null ? 0 : data.length;
        // Full frame size: 7 + 4 = 11 bytes for a 4-byte payload.
        int packetLength = BASE_LENGTH + dataLength;

        ByteBuffer byteBuffer = ByteBuffer.allocate(packetLength);
        byteBuffer.put(START_FLAG);
        // Everything after the length field: for a 4-byte payload 1 + 2 + 4 + 1 = 8.
        byteBuffer.put(ConvertUtil.intToBytesHigh(packetLength - 3, 2));
        byteBuffer.put(protocolVersion);
        // A command flag must be 2 bytes; without one, two zero bytes are written.
        if (commandFlag != null && commandFlag.length == 2) {
            byteBuffer.put(commandFlag);
        } else {
            byteBuffer.put(new byte[2]);
        }
        if (data != null) {
            byteBuffer.put(data);
        }
        // CRC input is frame bytes 1 through packetLength - 2, that is the length, version,
        // command and payload, leaving out the start byte and the CRC slot; an 11-byte frame gives
        // 9 bytes.
        byte[] forCrc = new byte[packetLength - 2];
        System.arraycopy(byteBuffer.array(), 1, forCrc, 0, forCrc.length);
        // Fills the last free slot, so the buffer is exactly full and array() returns the whole
        // frame.
        byteBuffer.put(CRCUtil.calcCrc8(forCrc));

        Logc.i("send packet:" + HexUtil.encodeHexStr(byteBuffer.array()));
        return byteBuffer.array();
    }

    /**
     * Every call changes the same assembler, so settings carry over between repeated
     * assembleCommand calls.
     */
    public static class Builder {
        private HetCmdAssemble hetCmdAssemble;

        public Builder() {
            hetCmdAssemble = new HetCmdAssemble();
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
}
