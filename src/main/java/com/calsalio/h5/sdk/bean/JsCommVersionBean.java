/*
 * Serializable record of a common H5 package release with a natural ordering on mainVersion.
 * JsVersionBean drops entries whose fileMd5 repeats a stored one and picks the highest remaining
 * entry through Collections.max, which relies on compareTo below.
 */
package com.calsalio.h5.sdk.bean;

import com.calsalio.h5.sdk.utils.H5Util;

import java.io.Serializable;

public class JsCommVersionBean implements Serializable,Comparable<JsCommVersionBean> {

    private static final long serialVersionUID = 1L;

    private String appSign;

    private String appName;

    private String appPackage;

    private String status;

    private String mainVersion;

    private String externalVersion;

    private String url;

    private String releaseNote;

    /**
     * JsVersionBean.addCommon calls equalsIgnoreCase on this value for each stored entry, so
     * stored entries need a non-null MD5.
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


    /**
     * Orders by mainVersion read as an integer and never returns 0. A null argument gives -1, and
     * a non-integer version on the other side gives 1. That check runs first, so two non-integer
     * versions also give 1. A non-integer version on this side gives -1.
     */
    @Override
    public int compareTo( JsCommVersionBean o) {
        if(null==o){
            return -1;
        }
        if(!H5Util.isInteger(o.getMainVersion())){
            return 1;
        }
        if(!H5Util.isInteger(getMainVersion())){
            return -1;
        }
        int desVersion=Integer.valueOf(o.getMainVersion());
        int scrVersion=Integer.valueOf(getMainVersion());
        // Equal versions also give 1. For example, this "10" against "9" gives 1, this "3" against
        // "12" gives -1, and "7" against "7" gives 1 whichever side calls.
        return desVersion<=scrVersion?1:-1;
    }
}
