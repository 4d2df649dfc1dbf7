/*
 * Holds a static bit helper that the coder uses to cut a long down to its low byte when reading
 * and writing packet bytes.
 */
package com.calsalio.xml.protocol.coder.utils;

/**
 * Bit helpers of the packet coder.
 */
public class StringUtil {

    /**
     * Keeps the low 8 bits of num, which is the one-byte two's complement of a small negative
     * value: -8 gives 248 (0xF8), and 264 gives 8.
     */
    public static long binaryToDecimal8(long num) {
        long decimal = 0;
        // Copies bits 7 down to 0 one at a time, which equals num & 0xFF.
        for (int i = 7; i >= 0; i--) {
            long number = num >>> i & 1;
            decimal |= (number << i);
        }
        return decimal;
    }
}
