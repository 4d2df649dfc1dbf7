/*
 * Holds one device product as an ActiveAndroid row in table devprobean, along with in-memory
 * details of one physical device such as its IP, port, MAC address, serial number and firmware
 * versions. Only the @Column fields are stored; the rest live only on the instance and in its Java
 * serialization. Each product row points to a DevTypeIdBean category and a DevBrandBean brand
 * through its devTypeIdBean and devBrandBean columns, and DevTypeIdBean uses the first of these to
 * load its products. Instances sort with unbound devices ahead of bound ones, and toLog gives a
 * shorter description than toString.
 */
package com.calsalio.bind.bean.device;

import android.net.wifi.ScanResult;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.calsalio.module.bean.WiFiBean;

import java.io.Serializable;

/**
 * 设备
 */
@Table(name = "devprobean")
public class DevProductBean<T> extends Model implements Serializable, Cloneable, Comparable {
    @Column
    private int    productId;// 产品编号
    @Column
    private int    deviceSubtypeId;// 产品型号编号
    @Column
    private int    developerId;// 厂商编号
    @Column
    private int    deviceTypeId;// 产品类型编号
    @Column
    private int    productVersion;// 版本号
    @Column
    private String productIcon;
    @Column
    private String productName;// 产品名称
    @Column
    private String productCode;
    @Column
    private String deviceKey; // 密匙
    @Column
    private int    bindType;// 物理绑定类型
    @Column
    private int    moduleId;// 模块编号
    @Column
    private String createTime;
    @Column
    private long   modifyTime;

    @Column
    private String brandName;
    @Column
    private String brandIcon;

    @Column
    private String radioCastName;

    //品类
    @Column(name = "devTypeIdBean")
    private DevTypeIdBean  devTypeIdBean;
    //品牌
    @Column(name = "devBrandBean")
    private DevBrandBean   devBrandBean;

    /**
     * Stored as a column, unlike apSsid on the next line, so a reloaded row still has the AP key
     * but no longer has the AP name.
     */
    @Column
    private String apPassword;// AP密钥
    private String apSsid;// AP名称
    @Column
    private int    mergeComm;
    /**
     * None of the fields from here to the end is a database column. The IP, port, MAC, serial,
     * bind state and the rest exist only on this instance.
     */
    private String ip; // 设备IP
    private int    port; // 设备端口号
    private String deviceMacAddr;// 设备Mac地址
    /**
     * Starts at 1 rather than 0, so a bean whose brand is never set, including one freshly loaded
     * from the database, reports brand 1.
     */
    private int    brandId       = 1;
    private int    protocolVersion;
    private int    signal;
    private String deviceId; //设备SN
    /**
     * The only value compareTo looks at; it is not persisted.
     */
    private boolean isBind; //设备是否已经绑定


    private String mcuVersion; //mcu固件版本
    private String bluetoothVersion; //蓝牙固件版本
    private String imei; //IMEI号
    private String qrCode; //二维码
    private String bindCode; //绑定码
    private boolean autoBind =false ;//标记是否自动绑定设备


    /**
     * wiFiBean, object and data are not transient, so Java serialization of this bean writes them
     * too. It fails with NotSerializableException if a value stored there is not Serializable.
     */
    private WiFiBean wiFiBean;

    private Object object;

    private String deviceSubTypeName;
    private String deviceTypeName;


    public String getDeviceSubTypeName() {
        return deviceSubTypeName;
    }

    public void setDeviceSubTypeName(String deviceSubTypeName) {
        this.deviceSubTypeName = deviceSubTypeName;
    }

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public void setDeviceTypeName(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }


    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public WiFiBean getWiFiBean() {
        return wiFiBean;
    }

    public void setWiFiBean(WiFiBean wiFiBean) {
        this.wiFiBean = wiFiBean;
    }

    public String getApSsid() {
        return apSsid;
    }

    public void setApSsid(String apSsid) {
        this.apSsid = apSsid;
    }

    public boolean isAutoBind() {
        return autoBind;
    }

    public void setAutoBind(boolean autoBind) {
        this.autoBind = autoBind;
    }

    public String getBindCode() {
        return bindCode;
    }

    public void setBindCode(String bindCode) {
        this.bindCode = bindCode;
    }

    public String getApPassword() {
        return apPassword;
    }

    public void setApPassword(String apPassword) {
        this.apPassword = apPassword;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    @Deprecated
    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    private T data;

    @Deprecated
    public void setScanResult(ScanResult scanResult) {
    }

    public int getMergeComm() {
        return mergeComm;
    }

    public void setMergeComm(int mergeComm) {
        this.mergeComm = mergeComm;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Parent category row. DevTypeIdBean.products() selects DevProductBean rows by the column
     * named devTypeIdBean, so that column name and the one used in that query have to match.
     */
    public DevTypeIdBean getDevTypeIdBean() {
        return devTypeIdBean;
    }

    public DevBrandBean getDevBrandBean() {
        return devBrandBean;
    }

    public void setDevBrandBean(DevBrandBean devBrandBean) {
        this.devBrandBean = devBrandBean;
    }

    public String getMcuVersion() {
        return mcuVersion;
    }

    public void setMcuVersion(String mcuVersion) {
        this.mcuVersion = mcuVersion;
    }

    public String getBluetoothVersion() {
        return bluetoothVersion;
    }

    public void setBluetoothVersion(String bluetoothVersion) {
        this.bluetoothVersion = bluetoothVersion;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getRadioCastName() {
        return radioCastName;
    }

    public void setRadioCastName(String radioCastName) {
        this.radioCastName = radioCastName;
    }

    public void setDevTypeIdBean(DevTypeIdBean devTypeIdBean) {
        this.devTypeIdBean = devTypeIdBean;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setDeviceSubtypeId(int deviceSubtypeId) {
        this.deviceSubtypeId = deviceSubtypeId;
    }

    public void setDeveloperId(int developerId) {
        this.developerId = developerId;
    }

    public void setDeviceTypeId(int deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public void setProductVersion(int productVersion) {
        this.productVersion = productVersion;
    }

    public void setProductIcon(String productIcon) {
        this.productIcon = productIcon;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setBrandIcon(String brandIcon) {
        this.brandIcon = brandIcon;
    }


    public int getProductId() {
        return productId;
    }

    /**
     * Normalizes the subtype id and writes the result back into the field, so the raw value is
     * gone after the first call and a later save stores the normalized one. Values above 11000
     * first lose 11000, then values still above 1000 keep only their last three digits. For
     * example, 11005 gives 5, 12345 gives 1345 then 345, 3500 gives 500, and exactly 11000 skips
     * the first step and becomes 0. Values of 1000 or less come back unchanged.
     */
    public int getDeviceSubtypeId() {
        if (deviceSubtypeId > 11000) deviceSubtypeId = deviceSubtypeId - 11000;
        if (deviceSubtypeId > 1000) deviceSubtypeId = deviceSubtypeId % 1000;
        return deviceSubtypeId;
    }

    public int getDeveloperId() {
        return developerId;
    }

    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public int getProductVersion() {
        return productVersion;
    }

    public String getProductIcon() {
        return productIcon;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public int getBindType() {
        return bindType;
    }

    public int getModuleId() {
        return moduleId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getBrandIcon() {
        return brandIcon;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDeviceMacAddr() {
        return deviceMacAddr;
    }

    public void setDeviceMacAddr(String deviceMacAddr) {
        this.deviceMacAddr = deviceMacAddr;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isBind() {
        return isBind;
    }

    public void setIsBind(boolean isBind) {
        this.isBind = isBind;
    }

    /**
     * Shallow copy through Object.clone: primitive and String fields are copied, while
     * devTypeIdBean, devBrandBean, wiFiBean, object and data are shared with the original, and
     * fields inherited from Model are copied as well. Returns null if CloneNotSupportedException
     * is thrown, so callers must handle a null result.
     */
    @Override
    public DevProductBean clone() {
        DevProductBean o = null;
        try {
            o = (DevProductBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * 规定了该对象的自然排序规则
     */
    @Override
    public int compareTo(Object o) {
        // Orders by bind state only. Equal states give 0, this unbound and the other bound gives
        // -1, and this bound and the other unbound gives 1, so an ascending sort puts unbound
        // devices first and bound ones last. A stable sort such as Collections.sort keeps the
        // earlier order within each group. An argument that is not a DevProductBean throws
        // ClassCastException at the cast.
        DevProductBean sdto = (DevProductBean) o;
        if (isBind() == sdto.isBind()) {
            return 0;
        }
        if (sdto.isBind()) {
            return -1;
        }
        return 1;
    }

    @Override
    public String toString() {
        // Reads deviceSubtypeId straight from the field, so it shows the raw value before any
        // getDeviceSubtypeId call and the normalized value after one. Firmware versions, IMEI, QR
        // code, the display names and the payload slots are left out.
        return "DevProductBean{" +
                "productId=" + productId +
                ", deviceSubtypeId=" + deviceSubtypeId +
                ", developerId=" + developerId +
                ", deviceTypeId=" + deviceTypeId +
                ", productVersion=" + productVersion +
                ", productIcon='" + productIcon + '\'' +
                ", productName='" + productName + '\'' +
                ", productCode='" + productCode + '\'' +
                ", deviceKey='" + deviceKey + '\'' +
                ", bindType=" + bindType +
                ", moduleId=" + moduleId +
                ", createTime='" + createTime + '\'' +
                ", modifyTime=" + modifyTime +
                ", brandName='" + brandName + '\'' +
                ", brandIcon='" + brandIcon + '\'' +
                ", radioCastName='" + radioCastName + '\'' +
                ", devTypeIdBean=" + devTypeIdBean +
                ", devBrandBean=" + devBrandBean +
                ", apPassword='" + apPassword + '\'' +
                ", apSsid='" + apSsid + '\'' +
                ", mergeComm=" + mergeComm +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", deviceMacAddr='" + deviceMacAddr + '\'' +
                ", brandId=" + brandId +
                ", protocolVersion=" + protocolVersion +
                ", signal=" + signal +
                ", deviceId='" + deviceId + '\'' +
                ", isBind=" + isBind +
                ", bindCode='" + bindCode + '\'' +
                ", autoBind=" + autoBind +
                '}';
    }

    public String toLog() {
        // Covers only the identifying, binding and AP fields. Like toString it prints the field
        // value of deviceSubtypeId, and the MAC appears under the label devMac.
        return "DevProductBean{" +
                "productId=" + productId +
                ", deviceSubtypeId=" + deviceSubtypeId +
                ", deviceTypeId=" + deviceTypeId +
                ", productName='" + productName + '\'' +
                ", productCode='" + productCode + '\'' +
                ", bindType=" + bindType +
                ", moduleId=" + moduleId +
                ", devMac=" + deviceMacAddr +
                ", radioCastName='" + radioCastName + '\'' +
                // 日志中不输出AP密钥明文
                ", apPassword='" + (apPassword == null ? null : "***") + '\'' +
                ", apSsid='" + apSsid + '\'' +
                '}';
    }
}
