/*
 * Holds one configuration message: a command number, a message id and the route payload, with
 * setters for cmd and msgId and no getters.
 */
package com.calsalio.ap.sdk.bean;

/**
 * Network configuration message sent as JSON over TCP to a device in AP mode (module 303):
 * cmd 1001 hands over the router and cloud host, cmd 1003 tells the device to join the router.
 */
public class NetworkModel {

    private long cmd;
    /**
     * Stays 0 unless setMsgId is called.
     */
    private int msgId;
    private RouteBean data;

    public NetworkModel(long cmd, RouteBean data) {
        this.cmd = cmd;
        this.data = data;
    }

    public void setCmd(long cmd) {
        this.cmd = cmd;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    /**
     * Router the device is to join and the cloud host it reports to.
     */
    public static class RouteBean {
        private String ssid;
        private String password;
        private String host;

        /**
         * Values are stored as given, with no check for null or empty.
         */
        public RouteBean(String ssid, String password, String host) {
            this.ssid = ssid;
            this.password = password;
            this.host = host;
        }
    }
}
