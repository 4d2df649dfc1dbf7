/*
 * Checked exception from PacketUtils.in whose message names the failed check and the value seen.
 */
package com.calsalio.udp.wifi.packet;

/**
 * A datagram that is not a well-formed LAN frame.
 */
public class PacketParseException extends Exception {

    public PacketParseException(String message) {
        super(message);
    }
}
