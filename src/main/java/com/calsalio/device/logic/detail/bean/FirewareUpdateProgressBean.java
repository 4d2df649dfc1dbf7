/*
 * Data class holding the server's reply for one firmware upgrade progress poll.
 */
package com.calsalio.device.logic.detail.bean;

import java.io.Serializable;

/**
 * 固件升级进度 (device/upgrade/progress). progress runs 0 to 100; upgradeStatus is 0 未开始,
 * 1 升级中, 2 升级成功, 3 升级失败.
 */
public class FirewareUpdateProgressBean implements Serializable {

    /**
     * Percent done. DeviceDetailPresent ends a v5x upgrade once this reaches 100.
     */
    private int progress;
    /**
     * Upgrade state; only 2 (success) and 3 (failure) end polling in DeviceDetailPresent.
     */
    private int upgradeStatus;

    public int getProgress() {
        return progress;
    }

    public int getUpgradeStatus() {
        return upgradeStatus;
    }
}
