// Part of the stand-in for ViseLog (com.vise.log, no registry serves it): the logging switch that
// ViseLog.getLogConfig() hands out.
package com.vise.log.config;

public class LogConfig {
    private volatile boolean allowLog = false;

    /** Logging is off until a caller switches it on. */
    public LogConfig configAllowLog(boolean allowLog) {
        this.allowLog = allowLog;
        return this;
    }

    public boolean isEnable() {
        return allowLog;
    }
}
