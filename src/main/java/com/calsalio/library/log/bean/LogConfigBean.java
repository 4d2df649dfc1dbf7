/*
 * Has getters only, so values other than these defaults can arrive only through deserialisation or
 * reflection.
 */
package com.calsalio.library.log.bean;

import java.io.Serializable;

/**
 * Configuration of the log SDK: session interval in seconds, channel id and debug logging.
 */
public class LogConfigBean implements Serializable {
    /**
     * A boxed Integer, so unlike the other two fields it could read null after deserialisation.
     */
    private Integer sessionSecond = 30;
    private int channelId = 2;
    private boolean debug = true;

    public Integer getSessionSecond() {
        return sessionSecond;
    }

    public int getChannelId() {
        return channelId;
    }

    public boolean isDebug() {
        return debug;
    }
}
