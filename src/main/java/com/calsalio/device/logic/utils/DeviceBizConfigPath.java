/*
 * Holds the relative HTTP paths for device detail, upgrade, room and device control requests,
 * built from prefixes read from AppNetDelegate. Device paths use API_DEVICE_PREFIX, which already
 * starts with a slash, while user paths add the slash themselves in front of API_USER_PREFIX.
 * Every value is computed once, when its class is initialized.
 */
package com.calsalio.device.logic.utils;

import com.calsalio.basic.AppNetDelegate;

public class DeviceBizConfigPath {

    public static class DevDetail {
        /**
         * Reading any field here first initializes the outer class, so both prefixes are set
         * before these concatenations run; for a version string v this gives
         * /v/device/getDeviceInfo.
         */
        public static String DEV_DETAIL = API_DEVICE_PREFIX + "/device/getDeviceInfo"; //设备详情

        public static String DEV_UPGRADE = API_DEVICE_PREFIX + "/device/update"; //设备升级
        public static String DEV_UNBIND = API_DEVICE_PREFIX + "/device/unbind"; //解绑
        public static String DEV_UPGRADE_CHECK = API_DEVICE_PREFIX + "/device/upgrade/check";  //设备升级检测升级版本号
        public static String DEV_UPGRADE_CONFIRM = API_DEVICE_PREFIX + "/device/upgrade/confirm"; //设备升级发起升级
        public static String DEV_UPGRADE_PROGRESS = API_DEVICE_PREFIX + "/device/upgrade/progress"; //设备升级查询升级进度
        public static String DEV_UPGRADE_CONFIRM_SUCCESS = API_DEVICE_PREFIX + "/device/upgrade/confirmSuccess"; //设备升级返回升级是否完成

        /**
         * The user prefix has no leading slash, so one is added here; with a configured user
         * prefix u this gives /u/user/room/list.
         */
        public static String DEV_ROOM_LIST = "/" + API_USER_PREFIX + "/user/room/list"; //获取房间分类列表
        public static String DEV_ROOM_ADD = "/" + API_USER_PREFIX + "/user/room/add"; //添加分类
        public static String DEV_ROOM_DEL = "/" + API_USER_PREFIX + "/user/room/delete"; //删除分类

        /**
         * wifi更新升级确认
         */
        public static String DEV_UPGRADE_WIFI_CONFIRM = API_DEVICE_PREFIX + "/device/upgrade/wifi/confirm";
        /**
         * wifi更新升级检查
         */
        public static String DEV_UPGRADE_WIFI_CHECK = API_DEVICE_PREFIX + "/device/upgrade/wifi/check";

    }

    public static class DeviceControl {


        public static String GETBIND = API_DEVICE_PREFIX + "/device/getBind"; //获取绑定设备

        public static String GETPROTOCOLLISTBYPRODUCTID = API_DEVICE_PREFIX + "/device/protoManage/getProtocolListByProductId";
        /**
         * 设置设备基本配置信息
         */
        public static String SETCONFIG = API_DEVICE_PREFIX + "/device/config/set";

        /**
         * 获取设备基本配置信息
         */
        public static String GETCONFIG = API_DEVICE_PREFIX + "/device/config/get";
        /**
         * 获取设备详细信息
         */
        public static String GETDEVICEINFO = API_DEVICE_PREFIX + "/device/getDeviceInfo";

        public static String GETRUN = API_DEVICE_PREFIX + "/device/data/get";// 获取设备运行时的json
        public static String GETERRORDATA = API_DEVICE_PREFIX + "/device/data/getErrorData";// 获取设备错误上报数据

        public static String UPLOADBLEDATA = API_DEVICE_PREFIX + "/device/data/upload";//蓝牙设备上传
        public static String UPLOADBLEDATA2 = API_DEVICE_PREFIX + "/device/data/common/upload";//蓝牙设备上传

        public static String GETDEVICEAUTHUSER = API_DEVICE_PREFIX + "/device/auth/getDeviceAuthUser";
        public static String GETUSERBYACCOUNT = "/" + API_USER_PREFIX + "/user/getUserByAccount";
        public static String INVITE = API_DEVICE_PREFIX + "/device/auth/invite";
        public static String DEL = API_DEVICE_PREFIX + "/device/auth/del";

        /**
         * Uses the configured device prefix when one is set and otherwise falls back to the HTTP
         * version, unlike the other device paths, which always use the version.
         */
        public static String GET_DIGITAL_PATH = "/" + (AppNetDelegate.httpPrefixDevice == null ? AppNetDelegate.getHttpVersion() : AppNetDelegate.httpPrefixDevice) + "/device/getParamValue";
    }

    // API接口前缀配置项
    protected static String API_DEVICE_PREFIX = "/" + AppNetDelegate.getHttpVersion();
    /**
     * Falls back to the HTTP version when no user prefix is configured. The choice is fixed at
     * class initialization, so a prefix set later is not picked up.
     */
    protected static String API_USER_PREFIX = AppNetDelegate.httpPrefixUser == null ? AppNetDelegate.getHttpVersion() : AppNetDelegate.httpPrefixUser;


}
