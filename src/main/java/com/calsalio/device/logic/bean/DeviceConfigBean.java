/*
 * Two nested read-only holders mirror the devicedata object of the JSON, and with no setters their
 * values come from deserialization. The nested class is Serializable as well, so the whole tree
 * can be serialized together.
 */
package com.calsalio.device.logic.bean;

import java.io.Serializable;

/**
 * 设备匹配配置: the product config parsed from DigitalBean's value, e.g.
 * {"devicedata":{"configdata":0,"rundata":0,"errordata":1,"datatype":0}}.
 */
public class DeviceConfigBean implements Serializable {

    private DevicedataBean devicedata;

    public DevicedataBean getDevicedata() {
        return devicedata;
    }

    /**
     * Which data the device reports. For configdata, rundata and errordata 0 means 是 (the device
     * has that data, so it is polled) and 1 means 否. datatype 1 means the device has no LAN (UDP)
     * channel; any other value allows it.
     */
    public static class DevicedataBean implements Serializable {
        /**
         * For configdata, rundata and errordata, an int left unset stays 0, which reads as 是, so a
         * config that omits one of them still treats that data as present.
         */
        private int configdata;
        private int rundata;
        private int errordata;
        private int datatype;

        public int getConfigdata() {
            return configdata;
        }

        public int getRundata() {
            return rundata;
        }

        public int getErrordata() {
            return errordata;
        }

        public int getDatatype() {
            return datatype;
        }
    }
}
