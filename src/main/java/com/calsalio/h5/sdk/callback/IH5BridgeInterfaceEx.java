package com.calsalio.h5.sdk.callback;

/**
 * Values for startControlMode in startDeviceControl are declared here: START_CONTROL_MODE_NORMAL
 * (1) opens normal control, START_CONTROL_MODE_GET_CONFIG (2) fetches device configuration, which
 * arrives through receiveDeviceConfig.
 */
public interface IH5BridgeInterfaceEx {

    /**
     * 启动控制界面：普通控制模式
     */
    public static final int START_CONTROL_MODE_NORMAL = 1;
    /**
     * 启动控制界面：获取配置模式
     */
    public static final int START_CONTROL_MODE_GET_CONFIG = 2;

    /**
     * 设置按钮数据
     */
    public void setDeviceConfig(String configType, String onRequestConfig);
    /**
     * 接收由h5获取的设备配置数据
     * @param configType
     * @param onRequestConfig
     */
    public void receiveDeviceConfig(String configType, String onRequestConfig);

    /**
     * 获取当前界面设定的启动参数
     * @return
     */
    public String getPageStartupParam();

    /**h5存值
     *
     * @param key
     * @param value
     */
    public boolean h5SaveGlobalData(String key, String value);

    /**h5取值
     *
     * @param key
     * @param defValue
     */
    public String h5GetGlobalData(String key, String defValue);

    /**
     * h5 指定控制设备
     * @param deviceCode
     * @param startControlMode
     * @param onRequestConfig
     */
    public boolean startDeviceControl(String deviceCode, int startControlMode, String onRequestConfig);

    /**
     * 关闭界面，并返回参数
     * @param setCurrentJsonParamStr
     */
    public void setParamAndClosePage(String setCurrentJsonParamStr);

}
