/*
 * Callback interface for the firmware upgrade screen. Progress reports may come many times and end
 * in exactly one success or failure.
 */
package com.calsalio.device.logic.detail.upgrade.callback;

/**
 * Receives the course of one firmware upgrade.
 */
public interface IDeviceUpgrade {

    /**
     * @param progress 0 to 100
     */
    void upgradeProgress(int progress);

    void upgradeSuccess();

    void upgradeFailed(Throwable throwable);

    /**
     * Which confirm request a Wi-Fi upgrade uses: 0 (default) the device firmware upgrade,
     * decided by the progress value; any other value the Wi-Fi module upgrade, decided by the
     * upgrade status, where 1 also shows a simulated ramp before polling.
     */
    default int getUpgradeType() {
        // Most devices keep this default; an upgrade screen for a Wi-Fi module overrides it.
        return 0;
    }
}
