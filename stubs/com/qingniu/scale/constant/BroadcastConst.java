// Stands in for the scale SDK's internals (com.qingniu.scale.constant; no registry serves them):
// the local-broadcast actions, extras and codes through which the SDK's scale links report to the
// receivers QNBleApi registers (through LocalBroadcastManager, in-process only). The links wait on
// the licence check, so here nothing sends them.
package com.qingniu.scale.constant;

public final class BroadcastConst {
    private BroadcastConst() {
    }

    // Link state (every scale link).
    public static final String ACTION_CONNECTION_STATE = "com.qingniu.ble.BROADCAST_CONNECTION_STATE";
    public static final String ACTION_ERROR = "com.qingniu.ble.BROADCAST_ERROR";

    // Measurements.
    public static final String ACTION_GET_REAL_TIME_WEIGHT = "com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT";
    public static final String ACTION_GET_REAL_TIME_DATA = "com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_DATA";
    public static final String ACTION_GET_STORE_DATA = "com.qingniu.scale.constant.BROADCAST_GET_STORE_DATA";
    public static final String ACTION_GET_BATTERY_DATA = "com.qingniu.scale.constant.BROADCAST_GET_BATTERY_DATA";
    public static final String ACTION_MEASURE_HEIGHT_FAIL = "com.qingniu.heightscale.ACTION_MEASURE_HEIGHT_FAIL";
    public static final String ACTION_GET_FOOD_SCALE_DATA = "com.qingniu.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA";

    // Scale events.
    public static final String ACTION_GET_SN = "com.qingniu.scale.constant.BROADCAST_GET_SN";
    public static final String ACTION_GET_USER_REGISTER_DATA = "com.qingniu.scale.constant.BROADCAST_GET_USER_REGISTER_DATA";
    public static final String ACTION_VA_USER_REGISTER_DATA = "com.qingniu.scale.constant.BROADCAST_VA_USER_REGISTER_DATA";
    public static final String ACTION_GET_USER_DELETE_DATA = "com.qingniu.scale.constant.BROADCAST_GET_USER_DELETE_DATA";
    public static final String ACTION_VA_USER_DELETE_DATA = "com.qingniu.scale.constant.BROADCAST_VA_USER_DELETE_DATA";
    public static final String ACTION_GET_USER_DEFINED_DELETE_DATA = "com.qingniu.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA";
    public static final String ACTION_GET_USER_VISIT_DATA = "com.qingniu.scale.constant.BROADCAST_GET_USER_VISIT_DATA";
    public static final String ACTION_VA_USER_VISIT_DATA = "com.qingniu.scale.constant.BROADCAST_VA_USER_VISIT_DATA";
    public static final String ACTION_ON_SYNC_USER_INFO_COMPLETE = "com.qingniu.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE";
    public static final String ACTION_GET_WSP_BOW_LOCATION = "com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION";
    public static final String ACTION_GET_WSP_BOW_SN = "com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_SN";
    public static final String ACTION_GET_WSP_RESET_RESULT = "com.qingniu.scale.constant.BROADCAST_GET_WSP_RESET_RESULT";
    public static final String ACTION_UPDATE_IDENTIFY_WEIGHT_RESULT = "com.qingniu.scale.constant.BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT";
    public static final String ACTION_SET_USER_SCALE_CONFIG_RESULT = "com.qingniu.scale.constant.BROADCAST_SET_USER_SCALE_CONFIG_RESULT";

    // Firmware upgrade.
    public static final String ACTION_OTA_START = "action_ota_start";
    public static final String ACTION_OTA_UPGRADING = "action_ota_upgrading";
    public static final String ACTION_OTA_COMPLETED = "action_ota_completed";
    public static final String ACTION_OTA_FAILED = "action_ota_failed";
    public static final String ACTION_OTA_PROGRESS = "action_ota_progress";

    // Extras.
    /** String: MAC of the scale the broadcast is about. */
    public static final String EXTRA_MAC = "extra_mac";
    /** int: one of the STATE_ codes (ACTION_CONNECTION_STATE). */
    public static final String EXTRA_STATE = "extra_state";
    /** int: one of the ERROR_ codes (ACTION_ERROR, ACTION_OTA_FAILED). */
    public static final String EXTRA_ERROR_CODE = "extra_error_code";
    /** double: kg for scales, grams for kitchen scales. */
    public static final String EXTRA_WEIGHT = "extra_weight";
    /** boolean: the kitchen reading has settled. */
    public static final String EXTRA_STEADY = "extra_steady";
    /** Serializable ScaleMeasuredBean (ACTION_GET_REAL_TIME_DATA). */
    public static final String EXTRA_MEASURED_BEAN = "extra_measured_bean";
    /** Serializable ArrayList of BleScaleData (ACTION_GET_STORE_DATA). */
    public static final String EXTRA_STORE_DATA = "extra_store_data";
    /** int: battery percent, -1 when unknown. */
    public static final String EXTRA_BATTERY = "extra_battery";
    /** String: serial number, bow location or bow serial number. */
    public static final String EXTRA_TEXT = "extra_text";
    /** boolean: whether the scale reported success for the event. */
    public static final String EXTRA_SUCCESS = "extra_success";
    /** int: firmware upgrade progress, 0 to 100. */
    public static final String EXTRA_PROGRESS = "extra_progress";

    // Scale states (ACTION_CONNECTION_STATE).
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_HEIGHT_MEASURE_FAIL = 14;

    // Error codes (ACTION_ERROR, ACTION_OTA_FAILED).
    public static final int ERROR_CONNECT_FAIL = 2;
    public static final int ERROR_WRITE_FAIL = 5;
}
