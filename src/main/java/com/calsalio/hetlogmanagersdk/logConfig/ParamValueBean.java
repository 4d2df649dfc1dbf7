/*
 * Serializable holder of one string with only a getter, so the value is filled from outside this
 * class's code.
 */
package com.calsalio.hetlogmanagersdk.logConfig;

import java.io.Serializable;

/**
 * A cloud parameter value; for the log SDK a JSON text of the log switches
 * (isDebugLogAvailable, isInfoLogAvailable, isLogcExceptionAvailable, isErrorLogAvailable).
 */
public class ParamValueBean implements Serializable {

    private String value;

    public String getValue() {
        return value;
    }
}
