/*
 * Describes one step of an H5 download as an event. It carries a main event code, a sub event code
 * within it, a message, a data object of any type, and an event id that tells which request the
 * event belongs to. The download service builds these and tags each one with its request's id
 * before handing it to H5DownManager observers. OnPlugDownloadListener then reads them back to
 * pick a callback.
 */
package com.calsalio.h5.sdk.down.bean;

import java.io.Serializable;

public class H5StatusBean implements Serializable {
    //事件唯一id,用以标识这个事件(回调还是原事件)
    private Integer eventId;
    //H5sdk主事件
    private int mainEvent;
    //主事件中的子事件
    private int subEvent;
    private String message;
    private Object data; //可是是任何类型数据

    /**
     * Like every constructor here, it leaves eventId null until setEventId is called; ints left
     * unset stay 0, and message and data stay null.
     */
    public H5StatusBean() {
    }

    /**
     * mainEvent stays 0 here, a code that OnPlugDownloadListener ignores because it only handles
     * 100002.
     */
    public H5StatusBean(int subEvent) {
        this.subEvent = subEvent;
    }

    public H5StatusBean(int mainEvent, int subEvent, String message) {
        this.mainEvent = mainEvent;
        this.subEvent = subEvent;
        this.message = message;
    }

    public H5StatusBean(int mainEvent, int subEvent, Object data) {
        this.mainEvent = mainEvent;
        this.subEvent = subEvent;
        this.data = data;
    }

    public H5StatusBean(int mainEvent, int subEvent, String message, Object data) {
        this.mainEvent = mainEvent;
        this.subEvent = subEvent;
        this.message = message;
        this.data = data;
    }


    public H5StatusBean(int mainEvent, int subEvent) {
        this.mainEvent = mainEvent;
        this.subEvent = subEvent;
    }

    public H5StatusBean(int subEvent, String message) {
        this.subEvent = subEvent;
        this.message = message;
    }

    public H5StatusBean(int subEvent, String message, Object data) {
        this.subEvent = subEvent;
        this.message = message;
        this.data = data;
    }

    public Integer getEventId() {
        return eventId;
    }

    public void setEventId(Integer eventId) {
        this.eventId = eventId;
    }

    public int getMainEvent() {
        return mainEvent;
    }

    public void setMainEvent(int mainEvent) {
        this.mainEvent = mainEvent;
    }

    public int getSubEvent() {
        return subEvent;
    }

    public void setSubEvent(int subEvent) {
        this.subEvent = subEvent;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "H5StatusBean{" +
                "eventId=" + eventId +
                ", mainEvent=" + mainEvent +
                ", subEvent=" + subEvent +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
