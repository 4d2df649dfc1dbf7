/*
 * Experiments with bit manipulation on fixed-width integers, printing each bit as it goes. The
 * encodeFanMa methods read the input's bits from the most significant end and place them into a
 * long, and the binaryToDecimal methods copy the low 8, 16, 32 or 64 bits one at a time. main runs
 * a sample value through StringUtil.binaryToDecimal8 and prints the results.
 */
package com.calsalio.xml.protocol;

import com.calsalio.xml.protocol.coder.utils.StringUtil;

public class Main {

    public static long encodeFanMaInt(int a) {

        long buff = 0;

        for (int i = 0; i < 32; i++) {
            // Takes bit 31-i of a and stores it at position i, so the 32 bits come out reversed: a
            // = 1 gives 1L << 31 = 2147483648; the long cast keeps the shift by 31 from turning
            // negative in int.
            int flag = ((0x80000000 >>> i) & a) >>> (31 - i);
            System.out.print(flag);
            buff |= (long) flag << i;
        }
        System.out.println(">>" + buff);
        return buff;
    }

    public static long encodeFanMaShort(int a) {

        long buff = 0;

        for (int i = 0; i < 16; i++) {
            int flag = ((0x8000 >>> i) & a) >>> (15 - i);
            System.out.print(flag);
            // Same reversal over 16 bits: a = 1 gives 1 << 15 = 32768, and int shifts are wide
            // enough here.
            buff |= flag << i;
        }
        System.out.println(">>" + buff);
        return buff;
    }


    public static long encodeFanMaByte(int a) {

        long buff = 0;

        for (int i = 0; i < 8; i++) {
            int flag = ((0x80 >>> i) & a) >>> (7 - i);
            System.out.print(flag);
            // Bit 7-i goes back to position 7-i, so the result equals a & 0xFF: a = -8 gives 248.
            buff |= flag << (7 - i);
        }
        System.out.println(">>" + buff);
        return buff;
    }

    /**
     * 二进制转十进制  8位
     */
    public static long binaryToDecimal(long num) {
        // The compound |= narrows to byte, so a set bit 7 makes the result negative: num = 0xF8
        // returns -8.
        byte decimal = 0;
        for (int i = 7; i >= 0; i--) {
            long number = num >>> i & 1;
            System.out.print(number);
            decimal |= (number << i);
        }
        return decimal;
    }

    /**
     * 二进制转十进制  16位
     */
    public static long binaryToDecimal16(long num) {
        // Copies the low 16 bits only, so num = 0x1FFFF returns 0xFFFF.
        long decimal = 0;
        for (int i = 15; i >= 0; i--) {
            long number = num >>> i & 1;
            System.out.print(number);
            decimal |= (number << i);
        }
        return decimal;
    }

    /**
     * 二进制转十进制  32位
     */
    public static long binaryToDecimal32(long num) {
        long decimal = 0;
        for (int i = 31; i >= 0; i--) {
            long number = num >>> i & 1;
            System.out.print(number);
            decimal |= (number << i);
        }
        return decimal;
    }

    /**
     * 二进制转十进制  64位
     */
    public static long binaryToDecimal64(long num) {
        // All 64 bits are copied, so the input comes back unchanged.
        long decimal = 0;
        for (int i = 63; i >= 0; i--) {
            long number = num >>> i & 1;
            System.out.print(number);
            decimal |= (number << i);
        }
        return decimal;
    }

    public static void main(String[] args) {

        int a = -8;

        //将 1个字节补码输出
        long out8 = StringUtil.binaryToDecimal8(a);
        System.out.println(">补码>" + out8);

        // ~(x - 1) equals -x in two's complement, so this negates out8 before printing it again.
        long out8yuanmabiaoshi = ~(out8 - 1);
        System.out.println(">原码>" + StringUtil.binaryToDecimal8(out8yuanmabiaoshi));

        System.out.println(">原码>" + StringUtil.binaryToDecimal8(out8));

        a = 128;
        System.out.println("a:" + a);
    }
}
