// Stands in for the csleep BLE library's frame head (com.csleep.library.ble.csleep.common.ProtocolHead;
// no registry serves the library): the versions each reply frame of the device carries (frame layout in
// CSleepBleHelper).
package com.csleep.library.ble.csleep.common;

public class ProtocolHead {

    private final int protocolVersion;
    private final int terminalVersion;

    /**
     * @param protocolVersion version of the frame protocol the device speaks
     * @param terminalVersion firmware version, 5 bits each from high to low: main, minor, build
     */
    public ProtocolHead(int protocolVersion, int terminalVersion) {
        this.protocolVersion = protocolVersion;
        this.terminalVersion = terminalVersion;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public int getTerminalVersion() {
        return terminalVersion;
    }
}
