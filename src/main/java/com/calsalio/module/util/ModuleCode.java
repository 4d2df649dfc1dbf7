/*
 * Groups constants used across module setup into nested holders: return and progress codes, an
 * HTTP error code, a device type pair, a socket port, module ids with classification helpers, and
 * 16-bit command codes. The helpers are static and compare their argument against fixed ids. The
 * only changeable state is the failure threshold in Const.
 */
package com.calsalio.module.util;

/**
 * 模块状态码
 *
 */
public class ModuleCode {

    public static class Const {
        /**
         * Public, static and not final, so any code can change this shared value at runtime for
         * the whole process.
         */
        public static int BIND_HTTP_FAILED_COUNT = 10;//绑定失败退出阈值
    }

    public static class Code {
        /**
         * The factories return these from their entry points: SUCESS (0) when work started,
         * NULLPOINT (1) for null input, CASTERROR (2) for a wrong type. FAILED (-1) is sent
         * through onModuleState.
         */
        public static final int SUCESS = 0;
        public static final int NULLPOINT = 1;
        public static final int FAILED = -1;
        public static final int CASTERROR = 2;
        public static final int NOFOUND_MODULE = 3;
        public static final int TIMEOUT = 4;
        public static final int CONN_AP = 5;
        public static final int RE_CONN_AP = 6;
        public static final int CONN_AP_SUCESS = 7;
        public static final int CONN_ROUTER = 8;
        public static final int CONNECTED_ROUTER = 9;
        public static final int CONNECTED_INTERNET = 10;
        public static final int RE_CONN_ROUTER = 11;
        public static final int NO_BLE_DRIVER = 12;
        public static final int BLE_OFF = 14;
        public static final int BLE_PERMISSION_REFUSE = 15;
        public static final int BLE_SCAN_LIST_NULL = 16;
        public static final int BLE_ERROR_A090 = 17;
        public static final int BLE_ERROR_0090 = 18;
        public static final int UDP_START_ERR = 19;
        public static final int QR_SCAN_ERR = 20;
        public static final int STEP_FOR_CONFIG = 21;
        public static final int STEP_FOR_GET_DEV_INFO = 22;
        public static final int STEP_FOR_DEV_BINDDING = 23;
        public static final int STEP_FOR_DEV_REG_SUCESS = 24;
        public static final int BIND_HTTP_FAILED = 25;//设备注册http接口失败

        /**
         * HTTP请求错误
         */
        public static class Http {
            /**
             * Kept in its own nested class because it is a server error number, not one of the
             * small codes above.
             */
            public static final int NOT_FOUND_PRODUCTID = 100010208;

        }
    }

    public static class DevType {
        public static final int ROKID_DEVICETYPE = 80;
        public static final int ROKID_DEVICETYPE_SUB = 5;
    }

    public static class Port {
        public static final int DEV_SOCKET_PORT = 18899;
    }

    public static class ModuleId {
        public static final int BLE_OLD_MODULE_ID = 1;
        public static final int BLE_NEW_MODULE_ID = 16;
        public static final int MODULEID_HF_V3_LPB200 = 25;
        public static final int MODULEID_HF_V3_LPB100 = 3;
        public static final int MODULEID_HF_V7_LPB200 = 24;
        public static final int MODULEID_HF_V7_LPB100 = 11;
        public static final int MODULEID_HF_V7_LPB120 = 29;
        public static final int BLE2_0_MODULE_ID = 26;
        public static final int BLE1_8_MODULE_ID = 35;
        public static final int MODILEID_HET_SMARTLINK = 10;
        public static final int MODILEID_HOT_AP = 9;
        public static final int MODILEID_HET_AP = 70;
        public static final int MODILEID_HET_AP_NEW = 303;

        public static final int DIRECT_MODULE_ID = 21;
        public static final int GSM_MODULE_ID = 12;
        public static final int MODULEID_BLE_WIFI = 64;
        public static final int ZIGBEE_MODULE_ID = 120;
        public static final int BLE_OPEN_MODULE_ID = 31;
        public static final int ZIG_SUB_MODULE_ID = 190;
        public static final int ZIG_MODULE_ID = 58;
        public static final int AI_NONG_MODULE_ID = 56;
        public static final int CLINK_MODULE_ID = 156;

        /**
         * 是否zigbee3.0子设备
         *
         * @param moduleId
         * @return
         */
        public static boolean isSubdevZigbee3p0(int moduleId) {
            // True only for ZIG_SUB_MODULE_ID (190).
            boolean result = false;
            if (moduleId == ZIG_SUB_MODULE_ID) result = true;
            return result;
        }

        public static boolean isZigbeeNbGpRs3G4GRJ45(int bindType) {
            // True only for bind types 4, 6 and 8; for example 5 gives false.
            return bindType == 6 || bindType == 8 || bindType == 4;
        }

        /**
         * 是否蓝牙
         *
         * @param moduleID
         * @return
         */
        public static boolean isBleModule(int moduleID) {
            boolean result = false;
            // Five ids count as Bluetooth, e.g. 26 gives true, while MODULEID_BLE_WIFI (64) gives
            // false.
            if (moduleID == BLE_OLD_MODULE_ID
                    || moduleID == BLE_NEW_MODULE_ID
                    || moduleID == BLE1_8_MODULE_ID
                    || moduleID == BLE_OPEN_MODULE_ID
                    || moduleID == BLE2_0_MODULE_ID) result = true;
            return result;

        }

        /**
         * 是否热点配置
         *
         * @param moduleID
         * @return
         */
        public static boolean isApModule(int moduleID) {
            boolean result = false;
            // True only for 9, 70 and 303.
            if (moduleID == MODILEID_HOT_AP || moduleID == MODILEID_HET_AP || moduleID == MODILEID_HET_AP_NEW) result = true;
            return result;

        }
    }

    public static class CMD {
        /**
         * Compared as short values, e.g. by SmartLinkModuleFactory.isCmd, so a received command
         * must be read as a short to match.
         */
        public static final short HET_CMD_0001 = (short) 0x0001;
        public static final short HET_SMARTLINK_SEND_4010 = (short) 0x4010;
        public static final short _HET_OPEN_BIND_SEND_0200 = (short) 0x0200;
        public static final short _HET_OPEN_BIND_RECV_0400 = (short) 0x0400;

        /**
         * 0x8100 (33024) exceeds Short.MAX_VALUE, so the cast stores -32512; likewise 0x8200
         * becomes -32256.
         */
        public static final short _HET_OPEN_BIND_SEND_8100 = (short) 0x8100;
        public static final short _HET_OPEN_BIND_RECV_8200 = (short) 0x8200;
    }
}
