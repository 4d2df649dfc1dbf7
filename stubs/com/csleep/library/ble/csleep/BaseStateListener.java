// Stands in for the csleep BLE library's connection listener (com.csleep.library.ble.csleep
// .BaseStateListener; no registry serves the library). CSleepBleHelper tells it, on the main thread,
// how the link to its mattress goes; each method does nothing unless overridden.
package com.csleep.library.ble.csleep;

public abstract class BaseStateListener {

    /** A link to the device is being opened. */
    public void onConnecting() {
    }

    /** The link is up and the device's notifications are on: commands can be sent. */
    public void onConnectSuc() {
    }

    /**
     * The link could not be opened.
     *
     * @param status the GATT status, or a negative code of the helper (see CSleepBleHelper)
     */
    public void onConnectFail(int status, String errorMsg) {
    }

    /** An open link was lost. */
    public void onDisConnect() {
    }

    /**
     * The device reported its power.
     *
     * @param isBatty true when it runs on its battery, false on mains
     * @param p       battery level in percent
     */
    public void onPowerChange(boolean isBatty, int p) {
    }

    /** The helper was released; it tells nothing more. */
    public void onRelease() {
    }
}
