/*
 * Tracks which devices are watched, keyed by normalised MAC, along with their last known online
 * state, and turns repeated state reports into change events. Callers add devices with push. The
 * keep-alive reads getMacs and feeds each state through update. Only a change from the stored
 * value reaches the subclass's onLine, which gets the normalised MAC.
 */
package com.calsalio.udp.core.keepalive;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Watches devices on the LAN. push adds a device; the keep-alive of UdpDataManager then reports
 * through onLine each time the device comes online (a packet arrived) or goes offline (nothing
 * arrived within the timeout). A watched device starts as offline.
 */
public abstract class OnDeviceOnlineListener {

    /**
     * Watched MAC (upper case, no separators) to its last reported state.
     */
    private final Map<String, Boolean> watched = new ConcurrentHashMap<>();

    public abstract void onLine(boolean isOnline, String macAddress);

    /**
     * Starts watching the device; pushing a watched device again keeps its state.
     */
    public void push(String macAddress) {
        String key = key(macAddress);
        if (key != null) {
            watched.putIfAbsent(key, Boolean.FALSE);
        }
    }

    /**
     * Stops watching every device.
     */
    public void relese() {
        watched.clear();
    }

    /**
     * The watched MACs, upper case without separators.
     */
    public Set<String> getMacs() {
        // Returns a copy, so the keep-alive can iterate over it while devices are pushed or
        // released.
        return new HashSet<>(watched.keySet());
    }

    /**
     * Called by the keep-alive with the current state; onLine runs only on a change.
     */
    public void update(String macAddress, boolean isOnline) {
        String key = key(macAddress);
        if (key == null) {
            return;
        }
        Boolean last = watched.get(key);
        // Unwatched devices and unchanged states stop here. Because push stores false, a first
        // update of false reports nothing.
        if (last == null || last == isOnline) {
            return;
        }
        // replace fails when relese ran in between, so a released device is not reported.
        if (watched.replace(key, last, isOnline)) {
            onLine(isOnline, key);
        }
    }

    private static String key(String macAddress) {
        if (macAddress == null) {
            return null;
        }
        // Separators and case are dropped, so "a1:b2-c3:d4:e5:f6" becomes "A1B2C3D4E5F6"; a blank
        // string yields null and is ignored.
        String key = macAddress.replace(":", "").replace("-", "").trim().toUpperCase();
        return key.length() == 0 ? null : key;
    }
}
