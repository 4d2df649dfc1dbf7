/*
 * Builds the server endpoint paths and request parameter names used by the bind module. Every path
 * is a static string assembled once, when the class is first loaded, from the version prefixes
 * exposed by AppNetDelegate, so changing those prefixes afterwards does not alter paths already
 * built.
 */
package com.calsalio.bind.util;

import com.calsalio.basic.AppNetDelegate;

public class Const {
    /**
     * Falls back to the general HTTP version when no device-specific prefix is set; e.g. with
     * httpPrefixDevice null and getHttpVersion() returning "v1", DEVICETYPE_PATH becomes
     * "/v1/device/getDeviceType".
     */
    private static String PREFIX_DEVICE = "/" + (AppNetDelegate.httpPrefixDevice == null ? AppNetDelegate.getHttpVersion() : AppNetDelegate.httpPrefixDevice);
    private static String PREFIX_USER = "/" + (AppNetDelegate.httpPrefixUser == null ? AppNetDelegate.getHttpVersion() : AppNetDelegate.httpPrefixUser);

    /**
     * Most fields are non-final, so any code can reassign an endpoint at runtime; only
     * DEVICETYPE_HOT_V1_PATH is fixed.
     */
    public static class Path {
        public static String DEVICETYPE_HOT_PATH = PREFIX_DEVICE + "/device/getDeviceTypeAndHot";
        public static String DEVICETYPE_PATH = PREFIX_DEVICE + "/device/getDeviceType";
        public static String IS_BIND_V1_PATH = PREFIX_DEVICE + "/device/isBind";
        public static String DEVICETYPE_V1_PATH = PREFIX_DEVICE + "/device/getDeviceType";
        public static final String DEVICETYPE_HOT_V1_PATH = PREFIX_DEVICE + "/device/hotDevice";

        public static String DEVICESUBTYPE_PATH = PREFIX_DEVICE + "/device/product/list";
        public static String GET_BIND_CONFIG_PATH = PREFIX_DEVICE + "/device/getBindConfig";

        /**
         * This path and the others built straight from getHttpVersion() ignore httpPrefixDevice,
         * so they differ from the PREFIX_DEVICE paths whenever that prefix is set.
         */
        public static String BIND_PATH = "/" + AppNetDelegate.getHttpVersion() + "/device/bind";
        /**
         * Uses the separate v5x version and an "/app/api" segment, unlike the older device paths.
         */
        public static String BIND_PATH_NEW = "/" + AppNetDelegate.getHttpVersionV5x() + "/app/api/device/bind";
        public static String CODE_BIND = "/" + AppNetDelegate.getHttpVersionV5x() + "/app/api/device/code/bind";

        public static String GET_BIND_STATE_PATH = "/" + AppNetDelegate.getHttpVersion() + "/device/getBindState";

        public static String GET_BIND_HTML5_PATH = PREFIX_DEVICE + "/device/getParamValue";
        public static String GET_BIND_PRODUCT_CODE_PATH = PREFIX_DEVICE + "/device/getProductByIdOrCode";

        public static String GET_GETPRODUCTIDBYMAC_PATH = PREFIX_DEVICE + "/device/getProductIdByMac";
        public static String SET_BLE_VERSION_PATH = "/" + AppNetDelegate.getHttpVersion() + "/device/setBleVersion";
        public static String USER_INFO = PREFIX_USER + "/user/get";
        public static String GET_AUTHDEVICE_PATH = PREFIX_DEVICE + "/device/authDevice";

        public static String CONF_SET_PATH = PREFIX_DEVICE + "/device/config/set";

        /**
         * GETBIND and GETBIND_NEW share the same route and differ only in prefix: GETBIND always
         * uses the HTTP version, while GETBIND_NEW honours the device prefix override.
         */
        public static String GETBIND = "/" + AppNetDelegate.getHttpVersion() + "/device/getBind";
        public static String GETBIND_NEW = PREFIX_DEVICE + "/device/getBind";

    }

    /**
     * Key names for request parameters; _VERSION is a value, not a key.
     */
    public static class Param {
        public static final String BARCODE = "barCode";
        public static final String APPTYPE = "appType";
        public static final String VERSION = "version";
        public static final String BINDCODE = "bindCode";
        public static final String BINDTYPE = "bindType";
        public static final String MACS = "macs";
        public static final String PROTOCOL = "protocol";
        public static final String DATAVERSION = "dataVersion";
        public static final String _VERSION = "1.1";
        public static final String DEVICEPARAM = "deviceParam";
        public static final String DEVICEID = "deviceId";
        public static final String MAC = "mac";
        public static final String MACADDRESS = "macAddress";
        public static final String DEVICECODE = "deviceCode";
        public static final String DEVICESUBTYPEID = "deviceSubtypeId";
        public static final String PRODUCTID = "productId";

        public static final String IMEI = "imei";
        public static final String DEVICETYPEID = "deviceTypeId";
        public static final String DEVICEBRANDID = "deviceBrandId";
        public static final String DEVICEIDENTIFIER = "deviceIdentifier";
        public static final String TIMEZONE = "timeZone";

    }


}
