/*
 * Serializable record of one H5 package's metadata, all held as Strings: sign, name, package,
 * status, main and external version, download URL, release note and file MD5. It carries the same
 * fields as JsCommVersionBean but defines no ordering, so it cannot go through Collections.max the
 * way JsVersionBean uses that class.
 */
package com.calsalio.h5.sdk.bean;

import java.io.Serializable;

public class H5VirtualBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appSign;

    private String appName;

    private String appPackage;

    private String status;

    /**
     * Stored as text; nothing in this class parses or compares it.
     */
    private String mainVersion;

    private String externalVersion;

    private String url;

    private String releaseNote;

    /**
     * Held as given; this class neither computes nor verifies the digest.
     */
    private String fileMd5;

    public String getAppSign() {
        return appSign;
    }

    public void setAppSign(String appSign) {
        this.appSign = appSign;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMainVersion() {
        return mainVersion;
    }

    public void setMainVersion(String mainVersion) {
        this.mainVersion = mainVersion;
    }

    public String getExternalVersion() {
        return externalVersion;
    }

    public void setExternalVersion(String externalVersion) {
        this.externalVersion = externalVersion;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public void setReleaseNote(String releaseNote) {
        this.releaseNote = releaseNote;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    @Override
    public String toString() {
        // The text begins with the label JsCommVersionBean rather than this class's name, so a log
        // line alone does not tell the two types apart.
        return "JsCommVersionBean{" +
                "appSign='" + appSign + '\'' +
                ", appName='" + appName + '\'' +
                ", appPackage='" + appPackage + '\'' +
                ", status='" + status + '\'' +
                ", mainVersion='" + mainVersion + '\'' +
                ", externalVersion='" + externalVersion + '\'' +
                ", url='" + url + '\'' +
                ", releaseNote='" + releaseNote + '\'' +
                ", fileMd5='" + fileMd5 + '\'' +
                '}';
    }
}
