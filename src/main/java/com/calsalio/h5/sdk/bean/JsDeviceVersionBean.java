/*
 * Serializable description of one plugin release for a device product: package identity, main
 * version, download URL, MD5 and product fields. compareTo orders releases by mainVersion.
 * JsVersionBean.getDevice uses that ordering with Collections.max to pick the newest release whose
 * productId matches, after addDevice has dropped entries with a repeated fileMd5. The main method
 * is a small runnable check of that choice.
 */
package com.calsalio.h5.sdk.bean;

import com.calsalio.h5.sdk.utils.H5Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ClassName : JsDeviceVersionBean <p>
 * Description : 插件版本 <p>
 */
public class JsDeviceVersionBean implements Serializable,Comparable<JsDeviceVersionBean> {

    private String appSign;

    private String appPackage;

    private String appName;

    /**
     * Compared as an int by compareTo; a value H5Util.isInteger rejects always ranks below one it
     * accepts, from either side of the comparison.
     */
    private String mainVersion;

    private String externalVersion;

    private String url;

    private String releaseNote;

    private String status;

    /**
     * JsVersionBean.addDevice compares this value case-insensitively to skip duplicates, calling
     * equalsIgnoreCase on each stored entry's value, so stored entries need it set.
     */
    private String fileMd5;

    /**
     * JsVersionBean.getDevice matches this value against the requested id ignoring case and calls
     * equalsIgnoreCase on it, so stored entries need one set.
     */
    private String productId;

    /*开发者ID*/
    private String developerId;

    /*插件版本*/
    private String productVersion;

    /*产品图标*/
    private String productIcon;

    /*产品编码*/
    private String productCode;


    public String getAppSign() {
        return appSign;
    }

    public void setAppSign(String appSign) {
        this.appSign = appSign;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getDeveloperId() {
        return developerId;
    }

    public void setDeveloperId(String developerId) {
        this.developerId = developerId;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public String getProductIcon() {
        return productIcon;
    }

    public void setProductIcon(String productIcon) {
        this.productIcon = productIcon;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    @Override
    public String toString() {
        return "JsDeviceVersionBean{" +
                "appSign='" + appSign + '\'' +
                ", appPackage='" + appPackage + '\'' +
                ", appName='" + appName + '\'' +
                ", mainVersion='" + mainVersion + '\'' +
                ", externalVersion='" + externalVersion + '\'' +
                ", url='" + url + '\'' +
                ", releaseNote='" + releaseNote + '\'' +
                ", status='" + status + '\'' +
                ", fileMd5='" + fileMd5 + '\'' +
                ", productId='" + productId + '\'' +
                ", developerId='" + developerId + '\'' +
                ", productVersion='" + productVersion + '\'' +
                ", productIcon='" + productIcon + '\'' +
                ", productCode='" + productCode + '\'' +
                '}';
    }

    /**
     * Follows the same rules as JsCommVersionBean: a null argument gives -1, a non-integer version
     * on the other side gives 1, and one on this side gives -1. Otherwise the result is 1 when the
     * other version is less than or equal to this one and -1 when it is greater; 0 is never
     * returned.
     */
    @Override
    public int compareTo(JsDeviceVersionBean o) {
        if(null==o){
            return -1;
        }
        if(!H5Util.isInteger(o.getMainVersion())){
            return 1;
        }
        if(!H5Util.isInteger(getMainVersion())){
            return -1;
        }
        // Integer.valueOf throws NumberFormatException for text it cannot parse, such as digits
        // beyond int range, so these lines depend on what H5Util.isInteger lets through.
        int desVersion=Integer.valueOf(o.getMainVersion());
        int scrVersion=Integer.valueOf(getMainVersion());
        return desVersion<=scrVersion?1:-1;
    }


    /**
     * Builds four releases with main versions 2, 55, 11e and 1, then prints the one
     * Collections.max selects.
     */
    public static void main(String[] args) {
        List<JsDeviceVersionBean> versions = new ArrayList<>();
        JsDeviceVersionBean bean2 = new JsDeviceVersionBean();
        bean2.setAppName("name-2");
        bean2.setMainVersion("2");
        versions.add(bean2);

        JsDeviceVersionBean bean12 = new JsDeviceVersionBean();
        bean12.setAppName("name-55");
        bean12.setMainVersion("55");
        versions.add(bean12);

        JsDeviceVersionBean bean1 = new JsDeviceVersionBean();
        bean1.setAppName("name-11");
        bean1.setMainVersion("11e");
        versions.add(bean1);

        JsDeviceVersionBean bean = new JsDeviceVersionBean();
        bean.setAppName("name-1");
        bean.setMainVersion("1");
        versions.add(bean);


        // Collections.max starts from the first element and replaces it whenever a later one
        // compares greater. 55 beats 2, since 2 <= 55 gives 1. If H5Util.isInteger rejects 11e, it
        // gets -1 against 55 and is passed over. 1 against 55 also gives -1, so name-55 is
        // printed.
        JsDeviceVersionBean version=Collections.max(versions);
        System.out.println(version.toString());
    }
}
