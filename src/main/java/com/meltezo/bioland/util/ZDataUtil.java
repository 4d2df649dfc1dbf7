/*
 * Builds the 10-byte command frame for the meters and returns it as an uppercase hex string
 * stamped with the phone's current local time. getSendHex fills the frame in order and computes
 * the checksum last, over bytes 0 to 8, then hands the bytes to ZHexUtil.encodeHexStr.
 */
package com.meltezo.bioland.util;

import java.util.Calendar;

/**
 * Bioland 下发指令
 * <p>
 * Every command the app sends is 10 bytes: start code 0x5A, packet length 0x0A, command, then the
 * phone's current time as year (two digits), month, day, hour, minute, second, and a checksum,
 * which is the low byte of the sum of the nine bytes before it plus 2. The meter's replies start
 * with 0x55, a length byte and the command they answer.
 */
public class ZDataUtil {

    private static final int START_CODE = 0x5A;
    private static final int PACKET_LENGTH = 0x0A;

    private ZDataUtil() {
    }

    /**
     * 生成指令的十六进制字符串
     *
     * @param command 指令：0 读取设备信息（连接后唤醒设备并取回测量结果），5 读取旧版设备的SN
     */
    public static String getSendHex(int command) {
        Calendar calendar = Calendar.getInstance();
        byte[] frame = new byte[PACKET_LENGTH];
        frame[0] = (byte) START_CODE;
        frame[1] = (byte) PACKET_LENGTH;
        frame[2] = (byte) command;
        frame[3] = (byte) (calendar.get(Calendar.YEAR) % 100);
        // Calendar counts months from 0, hence the +1; every time field is below 128, so each cast
        // to byte keeps its value.
        frame[4] = (byte) (calendar.get(Calendar.MONTH) + 1);
        frame[5] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        frame[6] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        frame[7] = (byte) calendar.get(Calendar.MINUTE);
        frame[8] = (byte) calendar.get(Calendar.SECOND);
        frame[9] = checksum(frame, PACKET_LENGTH - 1);
        return ZHexUtil.encodeHexStr(frame);
    }

    /**
     * 校验和：前 length 个字节之和加2，取低8位
     */
    private static byte checksum(byte[] data, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += data[i] & 0xFF;
        }
        // Example: nine bytes adding up to 0x1FF give (0x1FF + 2) & 0xFF = 0x01.
        return (byte) ((sum + 2) & 0xFF);
    }
}
