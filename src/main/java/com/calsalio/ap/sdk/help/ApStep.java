package com.calsalio.ap.sdk.help;

/**
 * Steps of the ApHelper loop: scan for device hot spots, connect the phone to the device hot spot,
 * connect back to the router, park, or leave the loop.
 */
public enum ApStep {
    /** 扫描设备热点 */
    SCANNING,
    /** 连接设备热点 */
    CONNECT,
    /** 配置完成后连接路由器 */
    CONNROUTER,
    /** 等待 */
    WAIT,
    /** 退出 */
    EXIT
}
