/*
 * Converts between PacketModel and the byte frame laid out below. out fills missing header
 * defaults, writes every field, signs when a credential is set, then appends the checksum. in
 * checks size, start byte, declared length and checksum before splitting the frame into a new
 * header and a copy of the body. Both rely on the private big-endian short helpers and the shared
 * checksum, so a layout change must touch the offsets in both.
 */
package com.calsalio.udp.wifi.packet;

import com.calsalio.udp.wifi.model.PacketModel;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;
import com.calsalio.udp.wifi.utils.ByteUtils;
import com.calsalio.udp.wifi.utils.FrameID;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Builds and parses LAN frames. All numbers are big-endian.
 * <pre>
 * offset size
 *  0      1  packet start, 0x5A (0xF2 for the older head, same layout)
 *  1      2  frame length, from the start byte to the checksum
 *  3      1  protocol version
 *  4      2  device type
 *  6      1  device subtype
 *  7      1  data version
 *  8      6  device MAC (zeros when the frame is for no device in particular)
 * 14      2  frame number
 * 16      2  command
 * 18     16  sign: MD5 of bytes 0..17, the body and the credential; zeros without credential
 * 34      n  body
 * 34+n    1  checksum: low 8 bits of the sum of bytes 1 .. 33+n
 * </pre>
 * Incoming signs are not checked: only the device needs to trust the app.
 */
public class PacketUtils {

    public static final byte PACKET_START = (byte) 0x5A;
    public static final byte PACKET_START_OLD = (byte) 0xF2;
    /**
     * Bytes 0 through 33 run from the start byte to the end of the sign. A frame also needs one
     * checksum byte, so 35 bytes is the smallest frame.
     */
    public static final int HEADER_LENGTH = 34;
    private static final int SIGN_OFFSET = 18;
    private static final int SIGN_LENGTH = 16;

    /**
     * Writes the frame of the packet's header, body and credential into its data. A missing header
     * is created; an unset packet start becomes 0x5A and an unset (0) frame number takes the next
     * FrameID, both written back to the header.
     */
    public static void out(PacketModel packet) {
        UdpDeviceDataBean info = packet.getDeviceInfo();
        if (info == null) {
            info = new UdpDeviceDataBean();
            packet.setDeviceInfo(info);
        }
        if (info.getPacketStart() == 0) {
            info.setPacketStart(PACKET_START);
        }
        if (info.getFrameSN() == 0) {
            info.setFrameSN(FrameID.getFrameID() & 0xFFFF);
        }
        // Keeps the model's own field in step with the header byte actually written.
        packet.setPacketStart(info.getPacketStart());

        byte[] body = packet.getBody() == null ? new byte[0] : packet.getBody();
        // Header, body and checksum: a 4-byte body gives 34 + 4 + 1 = 39.
        int length = HEADER_LENGTH + body.length + 1;
        byte[] frame = new byte[length];
        frame[0] = info.getPacketStart();
        putShort(frame, 1, length);
        frame[3] = info.getProtocolVersion();
        putShort(frame, 4, info.getDeviceType());
        frame[6] = info.getDeviceSubType();
        frame[7] = info.getDataVersion();
        System.arraycopy(ByteUtils.macToBytes(info.getDeviceMac()), 0, frame, 8, 6);
        putShort(frame, 14, info.getFrameSN());
        putShort(frame, 16, info.getCommandType());
        // The sign area is still all zeros here, which is what goes out when no credential is set.
        System.arraycopy(body, 0, frame, HEADER_LENGTH, body.length);

        byte[] credential = packet.getCredential();
        if (credential != null && credential.length > 0) {
            // Signing comes before the checksum because the checksum covers the sign bytes.
            System.arraycopy(sign(frame, body, credential), 0, frame, SIGN_OFFSET, SIGN_LENGTH);
        }
        frame[length - 1] = checksum(frame, length - 1);
        packet.setData(frame);
    }

    /**
     * Parses the packet's data into its header and body.
     */
    public static void in(PacketModel packet) throws PacketParseException {
        byte[] frame = packet.getData();
        // A null or short frame is rejected before any index is read, so the reads below stay in
        // bounds.
        if (frame == null || frame.length < HEADER_LENGTH + 1) {
            throw new PacketParseException("frame of " + (frame == null ? 0 : frame.length) + " bytes is too short");
        }
        if (frame[0] != PACKET_START && frame[0] != PACKET_START_OLD) {
            throw new PacketParseException("unknown packet start 0x" + Integer.toHexString(frame[0] & 0xFF));
        }
        int length = getShort(frame, 1);
        // The declared length must match the datagram exactly, so a padded or truncated frame is
        // rejected.
        if (length != frame.length) {
            throw new PacketParseException("frame length " + length + " but " + frame.length + " bytes received");
        }
        // Both sides are signed bytes, so comparing them directly is exact.
        if (checksum(frame, length - 1) != frame[length - 1]) {
            throw new PacketParseException("bad checksum in " + ByteUtils.toHexString(frame));
        }
        UdpDeviceDataBean info = new UdpDeviceDataBean();
        info.setPacketStart(frame[0]);
        info.setProtocolVersion(frame[3]);
        info.setDeviceType((short) getShort(frame, 4));
        info.setDeviceSubType(frame[6]);
        info.setDataVersion(frame[7]);
        info.setDeviceMac(ByteUtils.bytesToMac(frame, 8));
        info.setFrameSN(getShort(frame, 14));
        info.setCommandType((short) getShort(frame, 16));

        // Length minus header and checksum: a 39-byte frame gives a 4-byte body, and a 35-byte
        // frame an empty one.
        byte[] body = new byte[length - HEADER_LENGTH - 1];
        System.arraycopy(frame, HEADER_LENGTH, body, 0, body.length);

        packet.setPacketStart(frame[0]);
        packet.setDeviceInfo(info);
        packet.setBody(body);
    }

    private static byte[] sign(byte[] frame, byte[] body, byte[] credential) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The digest covers the start byte through the command, then the body, then the
            // credential; the sign field and the checksum stay outside it.
            md5.update(frame, 0, SIGN_OFFSET);
            md5.update(body);
            md5.update(credential);
            return md5.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 is not available", e);
        }
    }

    private static byte checksum(byte[] frame, int end) {
        int sum = 0;
        // The loop starts at 1, so the start byte is never summed. end is exclusive, so the
        // checksum byte itself is left out.
        for (int i = 1; i < end; i++) {
            sum += frame[i] & 0xFF;
        }
        // The cast keeps the low 8 bits: a sum of 300 becomes 44.
        return (byte) sum;
    }

    private static void putShort(byte[] frame, int offset, int value) {
        // High byte first; bits above 16 are dropped, so 65536 is written as 0x0000.
        frame[offset] = (byte) (value >> 8);
        frame[offset + 1] = (byte) value;
    }

    private static int getShort(byte[] frame, int offset) {
        // The result is unsigned, 0 to 65535; callers that cast it to short get negative values
        // above 32767.
        return ((frame[offset] & 0xFF) << 8) | (frame[offset + 1] & 0xFF);
    }
}
