/*
 * Defines the two-byte command words of the Bluetooth frames as byte arrays, one pair per
 * exchange: an _APP array for what the app writes and a _DEV array for the reply or report the
 * device sends. HetCmdConstant covers the open platform frame, and HetOldCmdConstant repeats the
 * three words the old frame uses. Every array is its own object, so two arrays with equal bytes,
 * such as the history command in both nested classes, must be compared with Arrays.equals rather
 * than ==.
 */
package com.calsalio.bluetoothoperate.common;

/**
 * Command words carried in bytes 4 and 5 of a frame (big-endian).
 * <br>A command sent by the app is 0x00xx; the device answers, or reports on its own, with the same
 * low byte plus 0xA000 (0x0040 -> 0xA040). The device classes rely on that difference of 0xA000 to
 * match a reply to the command that is waiting for it, and CmdInfo commands use the same numbers
 * (0x31 = 49 history, 0x37 = 55 real time data, 0x40 = 64 config ...).
 */
public class CmdConstant {

    /**
     * Open platform (3A frame) commands.
     */
    public static class HetCmdConstant {
        /**
         * 鉴权: the device opens every connection with AUTH_DEV; its first payload byte tells
         * whether the link is encrypted, and the app answers with AUTH_APP.
         */
        public static final byte[] HET_COMMAND_AUTH_DEV = {(byte) 0xA0, 0x20};
        /**
         * Read big-endian, {0x00, 0x20} is 0x0020 = 32, and AUTH_DEV is that word plus 0xA000 =
         * 0xA020.
         */
        public static final byte[] HET_COMMAND_AUTH_APP = {0x00, 0x20};

        /**
         * 获取设备时间 / 设置设备时间
         */
        public static final byte[] HET_COMMAND_GET_TIME_APP = {0x00, 0x22};
        /**
         * The DEV arrays need the (byte) cast because 0xA0 = 160 lies outside the byte range and
         * is stored as -96; the APP words have a high byte of 0 and need no cast.
         */
        public static final byte[] HET_COMMAND_GET_TIME_DEV = {(byte) 0xA0, 0x22};
        /**
         * Setting the time uses 0x23 = 35, one above the get command, and the device's answer to a
         * get is 0xA022.
         */
        public static final byte[] HET_COMMAND_SET_TIME_APP = {0x00, 0x23};

        /**
         * 历史数据: count, packet by index, acknowledge a packet, clear.
         */
        public static final byte[] HET_COMMAND_GET_HISTORY_DATA_COUNT_APP = {0x00, 0x30};
        /**
         * The count command is 0x30 = 48, and the device answers it with 0xA030; the packet
         * command follows at 0x31 = 49, answered with 0xA031.
         */
        public static final byte[] HET_COMMAND_GET_HISTORY_DATA_COUNT_DEV = {(byte) 0xA0, 0x30};
        public static final byte[] HET_COMMAND_GET_HISTORY_DATA_APP = {0x00, 0x31};
        public static final byte[] HET_COMMAND_GET_HISTORY_DATA_DEV = {(byte) 0xA0, 0x31};
        /**
         * Acknowledge is 0x33 = 51 and clear is 0x35 = 53.
         */
        public static final byte[] HET_COMMAND_SURE_HISTORY_DATA_APP = {0x00, 0x33};
        public static final byte[] HET_COMMAND_CLEAR_HISTORY_DATA_APP = {0x00, 0x35};

        /**
         * 绑定
         */
        public static final byte[] HET_COMMAND_BIND_APP = {0x00, 0x32};
        /**
         * Bind is 0x32 = 50, and the device answers with 0xA032.
         */
        public static final byte[] HET_COMMAND_BIND_DEV = {(byte) 0xA0, 0x32};

        /**
         * 实时数据
         */
        public static final byte[] HET_COMMAND_GET_REAL_TIME_DATA_APP = {0x00, 0x37};
        public static final byte[] HET_COMMAND_GET_REAL_TIME_DATA_DEV = {(byte) 0xA0, 0x37};

        /**
         * 控制数据 (app -> device) and 运行数据 (device -> app, acknowledged with RUN_DATA_APP).
         */
        public static final byte[] HET_COMMAND_CONFIG_DATA_APP = {0x00, 0x40};
        /**
         * Here the device word 0xA041 is listed first because the device starts this exchange; the
         * app's 0x0041 = 65 is the answer.
         */
        public static final byte[] HET_COMMAND_RUN_DATA_DEV = {(byte) 0xA0, 0x41};
        public static final byte[] HET_COMMAND_RUN_DATA_APP = {0x00, 0x41};

        /**
         * MCU 升级: handshake, total size and frame count, data frames.
         */
        public static final byte[] HET_COMMAND_MCU_SURE_UPGRADE_APP = {0x00, 0x42};
        /**
         * The upgrade steps take 0x42, 0x43 and 0x44 (66, 67 and 68) in the order handshake,
         * count, data, and each is answered with the same low byte under 0xA0.
         */
        public static final byte[] HET_COMMAND_MCU_SURE_UPGRADE_DEV = {(byte) 0xA0, 0x42};
        public static final byte[] HET_COMMAND_MCU_COUNT_UPGRADE_APP = {0x00, 0x43};
        public static final byte[] HET_COMMAND_MCU_COUNT_UPGRADE_DEV = {(byte) 0xA0, 0x43};
        public static final byte[] HET_COMMAND_MCU_DATA_UPGRADE_APP = {0x00, 0x44};
        public static final byte[] HET_COMMAND_MCU_DATA_UPGRADE_DEV = {(byte) 0xA0, 0x44};

        /**
         * v5x physical model: set data (reply 0xA050), run data (0x51), get data (reply 0xA057).
         */
        public static final byte[] HET_COMMAND_SET_BLE_DATA_APP = {0x00, 0x50};
        /**
         * The v5x words are 0x50 = 80, 0x51 = 81 and 0x57 = 87.
         */
        public static final byte[] HET_COMMAND_RUN_DATA_V5X_APP = {0x00, 0x51};
        public static final byte[] HET_COMMAND_GET_BLE_DATA_APP = {0x00, 0x57};
    }

    /**
     * Commands of the old F2 ... F3 frame, which shares the command words of the open platform.
     */
    public static class HetOldCmdConstant {
        /**
         * These hold the same bytes as the open platform history, clear and real time words (0x31,
         * 0x35, 0x37), but they are separate arrays.
         */
        public static final byte[] HET_COMMAND_GET_HISTORY_DATA_APP = {0x00, 0x31};
        public static final byte[] HET_COMMAND_CLEAR_HISTORY_DATA_APP = {0x00, 0x35};
        public static final byte[] HET_COMMAND_GET_REAL_TIME_DATA_APP = {0x00, 0x37};
    }
}
