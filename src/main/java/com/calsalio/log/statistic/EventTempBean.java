/*
 * Holds the id, start time and parameter map of an event or page whose duration is being timed.
 * The id can be set but is not read back through this class.
 */
package com.calsalio.log.statistic;

import java.util.HashMap;

/**
 * 类说明：计时中的事件/页面，保存开始时间与属性
 */
public class EventTempBean {
    private String eventId;
    private long eventStartTime;
    private HashMap<String, String> paramsMap;

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public long getEventStartTime() {
        return eventStartTime;
    }

    public void setEventStartTime(long eventStartTime) {
        this.eventStartTime = eventStartTime;
    }

    public HashMap<String, String> getParamsMap() {
        return paramsMap;
    }

    /**
     * The map is stored as given, so later changes the caller makes to it show up here.
     */
    public void setParamsMap(HashMap<String, String> paramsMap) {
        this.paramsMap = paramsMap;
    }
}
