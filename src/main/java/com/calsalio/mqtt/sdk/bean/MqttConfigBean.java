package com.calsalio.mqtt.sdk.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Connection info of the MQTT broker, the data of the cloud's mqtt/getConfig reply:
 * <pre>
 * {"host":"127.0.0.1","port":1883,"clientId":"..","userName":"..","password":"..","keepAlive":60}
 * </pre>
 * host may also be a whole server URI ("tcp://127.0.0.1:1883", "ssl://..."); clientId, userName,
 * password and keepAlive are optional.
 */
public class MqttConfigBean implements Serializable {

    private static final int DEFAULT_PORT = 1883;

    private String host;
    private int port;
    private String clientId;
    private String userName;
    private String password;
    /**
     * Seconds; 0 or less keeps the client's default.
     */
    private int keepAlive;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(int keepAlive) {
        this.keepAlive = keepAlive;
    }

    /**
     * The broker's URI for the client: host as it is when it carries a scheme (with the port added
     * when it has none), otherwise tcp://host:port (port 1883 when the reply has none). Null without
     * a host.
     */
    public String getServerUri() {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        String h = host.trim();
        int scheme = h.indexOf("://");
        if (scheme >= 0) {
            String address = h.substring(scheme + 3);
            if (port > 0 && !address.contains(":")) {
                return h + ":" + port;
            }
            return h;
        }
        return "tcp://" + h + ":" + (port > 0 ? port : DEFAULT_PORT);
    }

    @Override
    public String toString() {
        return "MqttConfigBean{" +
                "host='" + host + '\'' +
                ", port=" + port +
                ", clientId='" + clientId + '\'' +
                ", userName='" + userName + '\'' +
                ", keepAlive=" + keepAlive +
                '}';
    }
}
