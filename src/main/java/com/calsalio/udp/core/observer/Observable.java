/*
 * Process-wide fan-out of parsed packets. Observers register and unregister from any thread, and
 * notifyObservers calls each in registration order.
 */
package com.calsalio.udp.core.observer;

import com.calsalio.udp.wifi.model.PacketModel;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide list of the observers of incoming LAN packets.
 */
public class Observable {

    /**
     * A copy-on-write list: notifyObservers walks a snapshot, so registering or unregistering
     * during delivery neither throws nor changes the current pass.
     */
    private static final CopyOnWriteArrayList<IObserver> observers = new CopyOnWriteArrayList<>();

    /**
     * An observer is held once, however often it registers.
     */
    public static void registerObserver(IObserver observer) {
        if (observer != null) {
            observers.addIfAbsent(observer);
        }
    }

    public static void unregisterObserver(IObserver observer) {
        // Removing an observer that was never registered, or null, does nothing.
        observers.remove(observer);
    }

    /**
     * Hands the packet to every observer; one that throws does not keep it from the others.
     */
    public static void notifyObservers(PacketModel packet) {
        for (IObserver observer : observers) {
            try {
                observer.receive(packet);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
