/*
 * Collects the message names and type codes used between the app and the H5 page. The APP-to-H5
 * names are for data the app pushes to the page, and the H5-to-App names all end in "Response".
 * The string values are the names themselves, so spellings such as "updata" and "Bridege" belong
 * to the value, and changing one changes the name that crosses the bridge.
 */
package com.calsalio.h5.sdk.utils;

/**
 * 交互名统一归类
 */

public class H5MethonNameUtil {

    /**
     * Type codes 0 to 3 label the kind of data update: control, run, error and config.
     */
    public final static int UPDATA_CONTROL_DATA_TYPE = 0;
    public final static int UPDATA_RUN_DATA_TYPE = 1;
    public final static int UPDATA_ERROR_DATA_TYPE = 2;
    public final static int UPDATA_CONFIG_DATA_TYPE = 3;
    /**
     * Online status codes form a separate set: 1 is online and 0 is not. They overlap numerically
     * with the update type codes, so a value only makes sense alongside which set it belongs to.
     */
    public final static int DEVICE_ONLINE = 1;
    public final static int DEVICE_NOT_ONLINE = 0;
    /*---------------------------------------------------------------------------------------*/
    //APP——H5：更新控制数据
    public final static String UPDATA_CONTROL_DATA = "updataControlData";
    //APP——H5：更新运行状态数据
    public final static String UPDATA_RUN_DATA = "updataRunData";
    //APP——H5：更新设备开关机状态
    public final static String UPDATA_ONOFF_STATE = "updataOnOffState";
    //APP——H5：更新错误信息
    public final static String UPDATA_ERROR_DATA = "updataErrorData";
    //APP——H5：更新配置数据
    public final static String UPDATA_CONFIG_DATA = "updataConfigData";
    //APP——H5：用户APP语言
    public final static String SEND_APP_LANGUAGE = "sendAPPLanguage";
    //APP——H5：APP通信版本号
    public final static String SEND_APP_JSBRIDEGE_VERSION = "sendAPPJSBridegeVersion";
    //APP——H5：设置蓝牙状态
    public final static String SEND_BLE_STATUS_TYPE = "sendBLEStateType";
    //APP——H5：发送蓝牙状态
    public final static String SEND_BLE_STATUS_DATA = "sendBLEStatusData";
    //APP——H5：发送蓝牙电源
    public final static String SEND_BLE_POWER = "sendBLEPower";
    // APP——H5:发送蓝牙历史数据给h5界面
    public final static String GET_BLE_HISTORYDATA_RESPONSE = "getBLEHistoryDataResponse";
    // APP——H5:发送蓝牙实时时间数据给h5界面
    public final static String GET_BLE_TIMEDATA_RESPONSE = "getBLETimeDataResponse";
    // APP——H5:发送蓝牙实时数据给h5界面
    public final static String GET_BLE_REALTIMEDATA_RESPONSE = "getBLERealTimeDataResponse";
    /*---------------------------------------------------------------------------------------*/

    //H5——App：设置蓝牙时间的数据返回给H5页面
    public final static String SET_BLE_TIMEDATA_RESPONSE = "setBLETimeDataResponse";
    //H5——App: http 访问成功
    public final static String HTTP_RESPONSE_SUCCESS = "httpResponseSuccess";
    //H5——App: http 访问失败
    public final static String HTTP_RESPONSE_ERROR = "httpResponseError";
    //H5——App: 调用系统相机返回数据
    public final static String SAVE_IMG_LOCAL_RESPONSE = "saveImgLocalResponse";
    //H5——App: 获取网络状态
    public final static String GET_NETWORK_TYPE_RESPONSE = "getNetworkTypeResponse";
    //H5——App: 获取手机蓝牙状态
    public final static String GET_BLE_ADAPTER_STATE_RESPONSE = "getBluetoothAdapterStateResponse";
    //H5——App: 统一显示提示框
    public final static String SHOW_ALERTVIEW_RESPONSE = "showAlertViewResponse";
    //H5——App: 获取设备信息
    public final static String GET_DEVICE_INFO_RESPONSE = "getDeviceInfoResponse";
    //H5——App: 网络状态变化
    public final static String ON_NETWORK_CHANGE_RESPONSE = "onNetworkStatusChangeResponse";
    //H5——App: 手机蓝牙适配器状态变化
    public final static String ON_BLE_ADAPTER_STATE_CHANGE_RESPONSE = "onBluetoothAdapterStateChangeResponse";
    /*---------------------------------------------------------------------------------------*/
}
