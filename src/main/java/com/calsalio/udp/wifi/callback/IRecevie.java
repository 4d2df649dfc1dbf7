/*
 * Raw-datagram callback: each PacketBuffer holds unparsed bytes with the sender's address and
 * port.
 */
package com.calsalio.udp.wifi.callback;

import com.calsalio.udp.wifi.model.PacketBuffer;

/**
 * Receives every datagram of a UdpSDK socket, on its receive thread.
 */
public interface IRecevie {

    void onRecevie(PacketBuffer packetBuffer);
}
