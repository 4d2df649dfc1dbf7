package com.calsalio.basic.model;

import java.io.Serializable;

/**
 * <p>描述：推送通道策略号</p>
 * The strategy the cloud assigns to a push registration. AppDelegate stores hetTest under the
 * "strategy" preference, and it is sent back as the "hetTest" cookie.
 */
public class StrategyBean implements Serializable {

    private String hetTest;

    public String getHetTest() {
        return hetTest;
    }
}
