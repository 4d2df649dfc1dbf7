/*
 * Observers registered with Observable get each parsed packet through receive, one call per
 * packet.
 */
package com.calsalio.udp.core.observer;

import com.calsalio.udp.wifi.model.PacketModel;

/**
 * Receives the LAN packets parsed by UdpDataManager, on its receive thread.
 */
public interface IObserver {

    void receive(PacketModel packet);
}
