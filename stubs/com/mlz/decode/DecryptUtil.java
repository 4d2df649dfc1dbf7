// Stands in for com.mlz.decode.DecryptUtil (the Brookstone thermometer's decoding library; no registry
// serves it). The real library decrypts the device's notify payload with the vendor's scheme, which is not
// available; the stand-in holds no key or cipher of its own. It reads the payload as sent in plain form: the
// decoded number as an unsigned big-endian integer of the frame's bytes. BrookstoneModule, its caller,
// gives that number its meaning: 2, 3 and 4 are measuring steps, 20000..60000 a reading (reported as the
// number x 0.01, truncated), anything else an unknown state.
package com.mlz.decode;

public final class DecryptUtil {
    /** Returned for a frame that holds no number (null, empty, or longer than an int). */
    private static final int UNREADABLE = -1;

    private DecryptUtil() {
    }

    /**
     * The number the frame carries, or -1 when it carries none. Example: {0x8F, 0xB5} gives 36789.
     */
    public static int decrypt(byte[] data) {
        if (data == null || data.length == 0 || data.length > 4) {
            return UNREADABLE;
        }
        long value = 0;
        for (byte b : data) {
            value = (value << 8) | (b & 0xFF);
        }
        return value > Integer.MAX_VALUE ? UNREADABLE : (int) value;
    }
}
