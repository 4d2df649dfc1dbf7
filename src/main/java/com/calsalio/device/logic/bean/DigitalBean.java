/*
 * Read-only name and value pair filled by deserialization. value stays unparsed text, so callers
 * turn it into DeviceConfigBean themselves and must handle it being empty or null.
 */
package com.calsalio.device.logic.bean;

import java.io.Serializable;

/**
 * 数字孪生参数: one named value of device/getParamValue. The request's "name" is the product id,
 * and value holds the product's device config as JSON text (see DeviceConfigBean), or is empty
 * when the product has none.
 */
public class DigitalBean implements Serializable {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
