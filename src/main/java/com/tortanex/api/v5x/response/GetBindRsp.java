/*
 * Describes one page of the bound-device list: Data holds the items and a Pager whose hasNextPage
 * tells whether another page follows.
 */
package com.tortanex.api.v5x.response;

import java.util.List;

/**
 * One page of the devices bound to the user.
 */
public class GetBindRsp extends BaseRsp<GetBindRsp.Data> {
    public static class Data {
        public List<DeviceItem> list;
        public Pager pager;
    }

    public static class Pager {
        /**
         * When false, this page is the last one.
         */
        public boolean hasNextPage;
    }

    public static class DeviceItem {
        public String deviceId;
        public String deviceName;
        public String macAddress;
        public int productId;
        public String productIcon;
        /**
         * 1 for a physical-model (v5x) product.
         */
        public int productFlag;
        public int moduleId;
        public int moduleType;
        public int deviceTypeId;
        public int deviceSubtypeId;
        /**
         * 1 means online; any other value offline.
         */
        public int onlineStatus;
        /**
         * 1 for a device shared with the user, 2 for one the user owns.
         */
        public int share;
        public String authUserId;
        public String userKey;

        @Override
        public String toString() {
            // Prints only five fields in a JSON-like form, with string values in quotes and the
            // numbers bare.
            return "{" +
                    "\"deviceId\":\"" + deviceId + "\"" +
                    ", \"deviceName\":\"" + deviceName + "\"" +
                    ", \"macAddress\":\"" + macAddress + "\"" +
                    ", \"productId\":" + productId +
                    ", \"onlineStatus\":" + onlineStatus +
                    '}';
        }
    }
}
