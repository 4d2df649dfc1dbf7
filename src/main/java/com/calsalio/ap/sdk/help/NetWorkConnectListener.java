/*
 * Holds provisioning settings with defaults and declares the callbacks a caller implements for
 * timeouts, finished configuration, Wi-Fi connection and internet connection. Constructors set
 * only timeout and connApCount; the other flags change through setters.
 */
package com.calsalio.ap.sdk.help;

import android.content.Context;

public abstract class NetWorkConnectListener {

    //用于配网从扫描到配置的时间
    private int timeout = 10;


    /**
     * Both trigger flags start false, and only their setters turn them on.
     */
    private boolean isTimeoutTrigger = false;//是否使用超时跳转

    private boolean isconnApCountTrigger = false;//是否使用连接热点次数跳转

    private boolean isConnRouter = true;//是否连接路由器

    /**
     * Defaults to 15, the same number ApHelperImpl.onWiFiConnect() uses for apConnCount before a
     * listener supplies its own.
     */
    private int connApCount = 15;//尝试连接设备热点次数，超过该次数跳转

    /**扫描内置硬件动作超时*/
    public abstract void onNetworkConnTimeout(Context context);
    /**热点连接超时内置硬件动作超时*/
    public abstract boolean onConnDeviceApTimeout(Context context,String name);
    /**配置完成*/
    public abstract void onDeviceConfigComplete(Context context);
    /**WIFI网络畅通*/
    public abstract boolean onWiFiConnected(Context context);
    /**联网成功*/
    public abstract void onInternetConnected(Context context);

    public NetWorkConnectListener(){}

    public NetWorkConnectListener(int timeout){
        this.timeout = timeout;
    }

    /**
     * Sets both limits; the one-argument form keeps connApCount at 15, and the empty form also
     * keeps timeout at 10.
     */
    public NetWorkConnectListener(int timeout, int connApCount){
        this.timeout = timeout;
        this.connApCount = connApCount;
    }

    public boolean isTimeoutTrigger() {
        return isTimeoutTrigger;
    }

    public boolean isConnRouter() {
        return isConnRouter;
    }

    public void setConnRouter(boolean connRouter) {
        isConnRouter = connRouter;
    }

    public void setTimeoutTrigger(boolean timeoutTrigger) {
        isTimeoutTrigger = timeoutTrigger;
    }

    public boolean isconnApCountTrigger() {
        return isconnApCountTrigger;
    }

    public void setIsconnApCountTrigger(boolean isconnApCountTrigger) {
        this.isconnApCountTrigger = isconnApCountTrigger;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getConnApCount() {
        return connApCount;
    }

    public void setConnApCount(int connApCount) {
        this.connApCount = connApCount;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
