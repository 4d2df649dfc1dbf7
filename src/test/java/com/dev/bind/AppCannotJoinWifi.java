/*
 * A WifiManager shadow that keeps everything LoopbackWifi provides, loopback leases included, and
 * changes only the two calls an app uses to add and join a network, so both always fail.
 */
package com.dev.bind;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import testsupport.LoopbackWifi;

/**
 * The phone's Wi-Fi as Android 10 and later give it to an app targeting API 29 or higher (this app
 * targets 34): addNetwork always fails with -1 and enableNetwork refuses, so the app cannot join
 * a device's hot spot by itself and the user has to, in the system settings. Leases are on the
 * loopback address, as in LoopbackWifi. Use with {@code @Config(shadows = AppCannotJoinWifi.class)}.
 */
@Implements(WifiManager.class)
public class AppCannotJoinWifi extends LoopbackWifi {

    @Implementation
    @Override
    protected int addNetwork(WifiConfiguration config) {
        // -1 is the value WifiManager.addNetwork returns when a network could not be added, so the
        // caller gets no network id to enable.
        return -1;
    }

    @Implementation
    @Override
    protected boolean enableNetwork(int netId, boolean attemptConnect) {
        // With no usable id from addNetwork, a refusal here for any id and either attemptConnect
        // value leaves the app unable to join the hot spot itself.
        return false;
    }
}
