/*
 * Checks PacketUtils against WifiLanDevice's reading of the LAN frame. out builds the frame from a
 * PacketModel and in parses one into it. The layout, traced from the tests, is an 18-byte header
 * ending with the command at 16–17, then a 16-byte sign, the body and a 1-byte checksum, so an
 * empty body gives 35 bytes. Frames with a bad start, length or checksum are refused with
 * PacketParseException.
 */
package com.calsalio.udp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.calsalio.udp.wifi.model.PacketModel;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;
import com.calsalio.udp.wifi.packet.PacketParseException;
import com.calsalio.udp.wifi.packet.PacketUtils;

import org.junit.Test;

import java.security.MessageDigest;
import java.util.Arrays;

import testsupport.WifiLanDevice;

/** LAN frames (PacketUtils) against the layout a device reads and writes. */
public class PacketRulesTest {

    /**
     * Credential used to sign the first test's frame.
     */
    private static final byte[] KEY = "device-key".getBytes();

    @Test
    public void aFrameOfTheAppCarriesItsHeaderBodySignAndChecksumAsTheDeviceReadsThem() throws Exception {
        UdpDeviceDataBean header = new UdpDeviceDataBean();
        header.setProtocolVersion((byte) 2);
        header.setDeviceType((short) 0x1234);
        header.setDeviceSubType((byte) 7);
        header.setDataVersion((byte) 3);
        header.setDeviceMac("ac:cf:23:00:11:22");
        header.setFrameSN(0xBEEF);
        header.setCommandType((short) 0x0010);
        PacketModel packet = new PacketModel();
        packet.setDeviceInfo(header);
        packet.setBody(new byte[]{1, 2, 3});
        packet.setCredential(KEY);
        // The frame is built into the packet's data, so it can be read back below.
        PacketUtils.out(packet);

        WifiLanDevice.Frame f = WifiLanDevice.parse(packet.getData());
        assertEquals(0x5A, f.start);
        assertEquals(0x1234, f.deviceType);
        assertEquals(7, f.subType);
        assertEquals(3, f.dataVersion);
        // The MAC is read back as upper-case hex with no separators.
        assertEquals("ACCF23001122", f.mac);
        assertEquals(0xBEEF, f.frameSN);
        assertEquals(0x0010, f.command);
        assertArrayEquals(new byte[]{1, 2, 3}, f.body);
        // The sign is MD5 over the 18 header bytes, the body, then the key.
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(packet.getData(), 0, 18);
        md5.update(f.body);
        // digest(KEY) adds the key before finishing.
        assertArrayEquals(md5.digest(KEY), f.sign);
    }

    @Test
    public void aFrameWithoutCredentialIsUnsignedAndTakesTheNextFrameNumber() {
        PacketModel first = new PacketModel();
        PacketUtils.out(first);
        PacketModel second = new PacketModel();
        PacketUtils.out(second);

        WifiLanDevice.Frame f = WifiLanDevice.parse(second.getData());
        // With no credential, the sign field is 16 zero bytes.
        assertArrayEquals(new byte[16], f.sign);
        // 18 header bytes, 16 sign bytes, no body and 1 checksum byte give 35.
        assertEquals(35, second.getData().length);
        // Frame numbers come from a counter shared across out calls and wrap at 16 bits, so 0xFFFF
        // is followed by 0.
        assertEquals((first.getDeviceInfo().getFrameSN() + 1) & 0xFFFF, f.frameSN);
    }

    @Test
    public void aDeviceFrameIsReadIntoHeaderAndBodyOldStartIncluded() throws Exception {
        // 35 base bytes plus a 2-byte body.
        byte[] frame = new byte[37];
        // 0xF2 is the older start byte; it is still accepted and reported as the packet start.
        frame[0] = (byte) 0xF2;
        frame[2] = 37;
        frame[3] = 1;
        frame[4] = 0x00;
        // Device type 0x000B, read back as 11.
        frame[5] = 0x0B;
        frame[6] = 2;
        // Data version 4.
        frame[7] = 4;
        byte[] mac = {(byte) 0xAC, (byte) 0xCF, 0x23, 0x00, 0x11, 0x22};
        System.arraycopy(mac, 0, frame, 8, 6);
        // Frame number 0x0102, big-endian.
        frame[14] = 0x01;
        frame[15] = 0x02;
        // Command 0x0002; bytes 18 to 33 stay zero as an unsigned sign.
        frame[17] = 0x02;
        frame[34] = (byte) 0x81;
        frame[35] = 0x7F;
        // The checksum must be the last byte and covers every byte except the start and itself.
        frame[36] = checksum(frame);
        PacketModel packet = new PacketModel();
        packet.setData(frame);
        PacketUtils.in(packet);

        assertEquals((byte) 0xF2, packet.getPacketStart());
        assertEquals(0x0002, packet.getCommand());
        assertEquals("ACCF23001122", packet.getMacAddr());
        assertEquals(0x0102, packet.getDeviceInfo().getFrameSN());
        assertEquals(11, packet.getDeviceInfo().getDeviceType());
        assertEquals(4, packet.getDeviceInfo().getDataVersion());
        assertArrayEquals(new byte[]{(byte) 0x81, 0x7F}, packet.getBody());
    }

    @Test
    public void damagedFramesAreRefused() {
        PacketModel good = new PacketModel();
        good.setBody(new byte[]{9});
        PacketUtils.out(good);
        byte[] badSum = good.getData().clone();
        // Index 34 is the 1-byte body, so the stored checksum at 35 no longer matches.
        badSum[34] = 8;
        byte[] shortened = Arrays.copyOf(good.getData(), good.getData().length - 1);
        byte[] badStart = good.getData().clone();
        // 0x55 is neither start byte.
        badStart[0] = 0x55;
        // A 10-byte array is shorter than any valid frame.
        for (byte[] frame : new byte[][]{badSum, shortened, badStart, new byte[10]}) {
            PacketModel packet = new PacketModel();
            packet.setData(frame);
            try {
                PacketUtils.in(packet);
                fail("accepted " + Arrays.toString(frame));
            } catch (PacketParseException expected) {
                // refused
            }
        }
    }

    private static byte checksum(byte[] frame) {
        int sum = 0;
        // Starts at 1, so the start byte is excluded; only the low 8 bits are kept.
        for (int i = 1; i < frame.length - 1; i++) {
            sum += frame[i] & 0xFF;
        }
        return (byte) sum;
    }
}
