/*
 * Mutable carrier for one device's setup and binding data: identifiers, network address, protocol
 * bytes, Wi-Fi and app credentials, bind code, QR code, a command and two caller-typed payloads,
 * data of type T and module of type TM. Callers fill it through setters, read it back through
 * getters, and may clone it to get a shallow copy. As a Serializable type, writing it out needs
 * every non-null field object, including data, module and netWorkApi, to be serializable itself,
 * or NotSerializableException is thrown.
 */
package com.calsalio.module.bean;

import android.net.wifi.ScanResult;

import com.calsalio.module.api.NetWorkApi;

import java.io.Serializable;

public class ModuleBean<T, TM> implements Serializable, Cloneable {

    private int productId;
    private int moduleId;//模块ID
    private String devMacAddr;//设备MAC地址  如AP设备
    private int devType;//设备类型
    private int devSubType;//设备子类型
    private String ip;//设备IP  如局域网设备
    private int port;//端口
    /**
     * Stored as a signed byte, so a value such as (byte) 0x80 reads back and prints as -128.
     */
    private byte protocolHead;//协议头
    private int bindType;
    private int brandId;
    private byte protocolVersion;//协议版本
    private String apPassword;//ap密码
    private WiFiBean routerWiFi;//路由器WiFi
    private WiFiBean ApWiFi;//设备WiFi
    private int hostType;//主机类型 HostType
    private String appId;//APPID
    private String appSecret;//APPsecret
    private NetWorkApi netWorkApi;
    private String bindCode;
    /**
     * A short, limited to -32768..32767; callers passing an int must cast.
     */
    private short command;
    private String qrCode;
    /**
     * Caller-typed payload; null when built with the no-argument constructor.
     */
    private T data;
    /**
     * Second caller-typed object, set only through setModule.
     */
    private TM module;
    /**
     * Untyped extra value; callers cast it to whatever type they stored.
     */
    private Object args;
    private String radioCastName;
    private String imei;
    private String identify;

    /**
     * Leaves every field at its default, so numbers read 0 and references read null until set.
     */
    public ModuleBean() {
    }

    public short getCommand() {
        return command;
    }

    public void setCommand(short command) {
        this.command = command;
    }

    public Object getArgs() {
        return args;
    }

    public void setArgs(Object args) {
        this.args = args;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public int getBindType() {
        return bindType;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public byte getProtocolHead() {
        return protocolHead;
    }

    public void setProtocolHead(byte protocolHead) {
        this.protocolHead = protocolHead;
    }

    public byte getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(byte protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public NetWorkApi getNetWorkApi() {
        return netWorkApi;
    }

    public void setNetWorkApi(NetWorkApi netWorkApi) {
        this.netWorkApi = netWorkApi;
    }

    public String getBindCode() {
        return bindCode;
    }

    public void setBindCode(String bindCode) {
        this.bindCode = bindCode;
    }

    /**
     * Sets only data; every other field keeps its default until a setter is called.
     */
    public ModuleBean(T data) {
        this.data = data;
    }

    public TM getModule() {
        return module;
    }

    public void setModule(TM module) {
        this.module = module;
    }

    public WiFiBean getApWiFi() {
        return ApWiFi;
    }

    public void setApWiFi(WiFiBean apWiFi) {
        ApWiFi = apWiFi;
    }

    public String getApPassword() {
        return apPassword;
    }

    public void setApPassword(String apPassword) {
        this.apPassword = apPassword;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public String getDevMacAddr() {
        return devMacAddr;
    }

    public void setDevMacAddr(String devMacAddr) {
        this.devMacAddr = devMacAddr;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getDevSubType() {
        return devSubType;
    }

    public void setDevSubType(int devSubType) {
        this.devSubType = devSubType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public WiFiBean getRouterWiFi() {
        return routerWiFi;
    }

    public void setRouterWiFi(WiFiBean wiFi) {
        this.routerWiFi = wiFi;
    }

    public int getHostType() {
        return hostType;
    }

    public void setHostType(int hostType) {
        this.hostType = hostType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }


    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public void setScanResult(ScanResult scanResult) {

    }

    public String getRadioCastName() {
        return radioCastName;
    }

    public void setRadioCastName(String radioCastName) {
        this.radioCastName = radioCastName;
    }

    /**
     * Covers a subset of fields: command, qrCode, args, imei and identify do not appear, null
     * references print as null, and nested objects print through their own toString.
     */
    @Override
    public String toString() {
        return "ModuleBean{" +
                "productId=" + productId +
                ", moduleId=" + moduleId +
                ", devMacAddr='" + devMacAddr + '\'' +
                ", devType=" + devType +
                ", devSubType=" + devSubType +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", protocolHead=" + protocolHead +
                ", bindType=" + bindType +
                ", brandId=" + brandId +
                ", protocolVersion=" + protocolVersion +
                ", apPassword='" + apPassword + '\'' +
                ", routerWiFi=" + routerWiFi +
                ", ApWiFi=" + ApWiFi +
                ", hostType=" + hostType +
                ", appId='" + appId + '\'' +
                ", appSecret='" + appSecret + '\'' +
                ", bindCode='" + bindCode + '\'' +
                ", radioCastName='" + radioCastName + '\'' +
                ", data=" + data +
                ", module=" + module +
                ", netWorkApi=" + netWorkApi +
                '}';
    }

    /**
     * Returns the raw type, so the generic arguments are lost and callers need a cast to get
     * ModuleBean<T, TM> back.
     */
    @Override
    public ModuleBean clone() {
        // Starts as null, so the method returns null if super.clone throws.
        ModuleBean clone = null;
        try {
            // Object.clone copies each field value, so the copy shares the same WiFiBean, data,
            // module and NetWorkApi objects with the original, and a change made inside one of
            // them through either bean shows in both; since the class implements Cloneable, this
            // call does not throw here.
            clone = (ModuleBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

}
