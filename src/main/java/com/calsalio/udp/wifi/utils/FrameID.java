/*
 * Shared counter that hands out frame IDs 1, 2, 3 and so on; reset starts them again at 1.
 */
package com.calsalio.udp.wifi.utils;

public class FrameID {
    private static int frameId = 0;

    public static short getFrameID() {
        return (short) ++frameId;
    }

    public static void reset() {
        frameId = 0;
    }
}
