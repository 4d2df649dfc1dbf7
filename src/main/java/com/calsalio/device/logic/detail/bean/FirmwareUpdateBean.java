/*
 * Data class holding the result of a firmware version check. The detail screen reads it to offer
 * the upgrade, and the upgrade routine reads it to start one.
 */
package com.calsalio.device.logic.detail.bean;

import java.io.Serializable;

/**
 * 固件版本检查结果 (device/upgrade/check). When newDeviceVersion is empty the device runs the
 * latest firmware. deviceVersionId names the new version in the confirm and progress requests
 * (for a Bluetooth module's own firmware deviceBleFirmId does). filePath is the firmware file to
 * download, pcbFilePath the MCU (board) file, either may be empty.
 */
public class FirmwareUpdateBean implements Serializable {

    /**
     * An int here; callers turn it into text when they pass it to the confirm and progress
     * requests.
     */
    private int deviceVersionId;
    private int deviceBleFirmId;
    /**
     * The version the device runs now, shown next to newDeviceVersion.
     */
    private String oldDeviceVersion;
    private String newDeviceVersion;
    /**
     * Notes of the new version for the user to read before upgrading.
     */
    private String releaseNote;
    private String filePath;
    private String pcbFilePath;

    public int getDeviceVersionId() {
        return deviceVersionId;
    }

    public int getDeviceBleFirmId() {
        return deviceBleFirmId;
    }

    public String getOldDeviceVersion() {
        return oldDeviceVersion;
    }

    public String getNewDeviceVersion() {
        return newDeviceVersion;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getPcbFilePath() {
        return pcbFilePath;
    }
}
