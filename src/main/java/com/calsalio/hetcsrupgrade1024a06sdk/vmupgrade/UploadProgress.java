/*
 * Immutable progress value whose constructor clamps to 0..100, so 104.2 is stored as 100 and -3 as
 * 0.
 */
package com.calsalio.hetcsrupgrade1024a06sdk.vmupgrade;

/**
 * How much of the firmware file has been sent to the device.
 */
public class UploadProgress {

    /**
     * 0..100
     */
    private final double percentage;

    public UploadProgress(double percentage) {
        this.percentage = Math.max(0, Math.min(100, percentage));
    }

    public double getPercentage() {
        return percentage;
    }

    @Override
    public String toString() {
        return "UploadProgress{" + percentage + "%}";
    }
}
