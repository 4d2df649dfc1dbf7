package com.qn.device.out;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

/**
 * The WiFi network a dual-mode scale joins, and the server it reports to.
 */
public class QNWiFiConfig {
    private String ssid;
    private String pwd;
    private String serveUrl;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getServeUrl() {
        return serveUrl;
    }

    public void setServeUrl(String serveUrl) {
        this.serveUrl = serveUrl;
    }

    /**
     * True for a usable server URL: an http(s) URL.
     */
    public boolean checkServerVail() {
        if (TextUtils.isEmpty(serveUrl)) {
            return false;
        }
        String url = serveUrl.trim().toLowerCase();
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /**
     * True for a usable password: none (an open network) or 8 to 64 characters (WPA).
     */
    public boolean checkPWDVail() {
        if (TextUtils.isEmpty(pwd)) {
            return true;
        }
        return pwd.length() >= 8 && pwd.length() <= 64;
    }

    /**
     * True for a usable network name: 1 to 32 bytes in UTF-8.
     */
    public boolean checkSSIDVail() {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        return ssid.getBytes(StandardCharsets.UTF_8).length <= 32;
    }
}
