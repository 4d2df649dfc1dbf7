/*
 * Holder filled only by deserialising the reply, since nothing here sets value. ApFitManager, for
 * one, splits value into a list of phone models.
 */
package com.calsalio.bind.bean;

import java.io.Serializable;

/**
 * A value the cloud keeps under a name (device/getParamValue): the H5 host under "html5", or a
 * device AP password under the product's broadcast name.
 */
public class ParamValueBean implements Serializable {

    private String value;

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "ParamValueBean{" +
                "value='" + value + '\'' +
                '}';
    }
}
