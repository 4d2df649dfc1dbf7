/*
 * Pairs each outcome of an SDK check with a fixed numeric code and a message. A caller reports an
 * outcome through a result callback by passing getCode() and getMsg(). Failures are grouped by the
 * hundreds digit of their code, so the range alone tells which area failed.
 */
package com.qn.device.constant;

/**
 * Result codes handed to {@link com.qn.device.listener.QNResultCallback#onResult(int, String)}.
 * OK is 0; every failure has its own code, grouped by hundreds: 10xx initialisation and licence,
 * 11xx phone Bluetooth, 12xx listeners and device type, 13xx user, 14xx WiFi, 15xx broadcast
 * scales.
 */
public enum CheckStatus {
    /**
     * Zero is the only success code, so a caller can treat any non-zero code as a failure.
     */
    OK(0, "success"),

    ERROR_NOT_INIT_SDK(1001, "the SDK is not initialised, or its initialisation failed"),
    ERROR_INVALIDATE_APP_ID(1002, "the app id is not valid for this SDK"),
    ERROR_PACKAGE_NAME(1003, "the package name is not allowed by the configuration file"),
    ERROR_INIT_FILE(1004, "the configuration file content could not be read"),
    ERROR_FIRST_DATA_FILE_URI(1005, "the configuration file path is wrong or the file is empty"),
    ERROR_ILLEGAL_ARGUMENT(1006, "illegal argument"),

    ERROR_BLUETOOTH_UNSUPPORTED(1101, "the phone does not support Bluetooth LE"),
    ERROR_BLUETOOTH_CLOSED(1102, "Bluetooth is turned off"),
    ERROR_LOCATION_PERMISSION(1103, "the location permission is missing"),

    ERROR_MISS_DISCOVERY_LISTENER(1201, "no device discovery listener is set"),
    ERROR_MISS_DATA_LISTENER(1202, "no data listener is set"),
    ERROR_DEVICE_TYPE(1203, "the device type does not support this operation"),

    ERROR_USER_ID_EMPTY(1301, "the user id is empty"),
    ERROR_USER_GENDER(1302, "the gender must be \"male\" or \"female\""),
    ERROR_USER_BIRTHDAY(1303, "the birthday is missing or later than today"),
    ERROR_USER_ATHLETE_TYPE(1304, "the athlete type must be 0 or 1"),
    ERROR_USER_SHAPE_GOAL_TYPE(1305, "no algorithm matches this shape and goal"),
    /**
     * The user index and the WSP user index share the range 1 to 8 but have separate codes, so a
     * caller can tell which of the two checks failed.
     */
    ERROR_USER_INDEX(1306, "the user index must be between 1 and 8"),
    ERROR_USER_SECRET(1307, "the user secret must be between 1 and 9999"),
    ERROR_WSP_USER_INDEX(1308, "the WSP user index must be between 1 and 8"),
    ERROR_WSP_USER_SECRET(1309, "the WSP user secret must be between 1 and 9999"),

    ERROR_WIFI_PARAMS(1401, "the WiFi parameters are not valid"),
    ERROR_REGISTER_DEVICE(1402, "the device could not be registered"),

    ERROR_NOCOMPLETE_MEASURE(1501, "the measurement is not complete"),
    ERROR_NOSUPPORT_MODIFY(1502, "this broadcast scale cannot change its unit");

    /**
     * Unique across all constants, so the number alone identifies the outcome once it leaves the
     * enum.
     */
    private final int code;
    /**
     * Readable text passed alongside the code as the msg argument of the result callback.
     */
    private final String msg;

    CheckStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
