/*
 * Computes an 8-bit CRC bit by bit, with no lookup table: the value shifts right and is folded
 * with 0x8C on each set low bit.
 */
package com.calsalio.bluetoothoperate.utils;

/**
 * CRC8 of the 3A frames (CRC-8/MAXIM: polynomial x^8 + x^5 + x^4 + 1, reflected, initial value 0).
 */
public class CRCUtil {

    private static final int POLYNOMIAL_REFLECTED = 0x8C;

    /**
     * @param data bytes to check, for a frame byte 1 up to the byte before the CRC
     * @return the CRC8 of data; 0 for null or empty data
     */
    public static byte calcCrc8(byte[] data) {
        int crc = 0;
        if (data == null) {
            return 0;
        }
        for (byte b : data) {
            // Masking with 0xFF stops a negative byte from sign-extending into the int. For {0x01}
            // the eight steps give 0x8C, 0x46, 0x23, 0x9D, 0xC2, 0x61, 0xBC and finally 0x5E.
            crc ^= (b & 0xFF);
            for (int i = 0; i < 8; i++) {
                if ((crc & 0x01) != 0) {
                    crc = (crc >>> 1) ^ POLYNOMIAL_REFLECTED;
                } else {
                    crc >>>= 1;
                }
            }
        }
        // The cast keeps the low 8 bits, so results above 0x7F come back negative, as 0x8C would
        // be -116.
        return (byte) crc;
    }
}
