/*
 * Serializable pair of a product key and a device name.
 */
package cn.tortanex.sdk.blev5x.protocol;

import java.io.Serializable;

/**
 * Product of a physical model.
 */
public class Profile implements Serializable {

    private String productKey;

    private String deviceName;
}
