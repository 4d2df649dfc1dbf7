/*
 * Indicator display options for a user on the scale; indicators are shown unless this is turned
 * off, because the flag starts as true.
 */
package com.qn.device.out;

/**
 * Which indicators a user-management scale shows for the user.
 */
public class QNIndicateConfig {
    private boolean showIndicator = true;

    /**
     * Whether the scale shows the body indicators after a measurement.
     */
    public boolean isShowIndicator() {
        return showIndicator;
    }
}
