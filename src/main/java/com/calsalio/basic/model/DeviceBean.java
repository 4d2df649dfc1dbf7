/*
 * Plain Serializable data holder for one device, read through getters by the rest of the app and
 * holding no logic. It carries identity fields (deviceId and the addresses), product and module
 * data, binding and online state, and one app-side extra slot. Several fields have only getters,
 * so outside code cannot change them after parsing.
 */
package com.calsalio.basic.model;

import java.io.Serializable;

/**
 * <p>描述：设备信息</p>
 * One bound device as the cloud lists it (device/getBind, device/getDeviceInfo and the v5x
 * variants). Gson fills the fields by their names, so each field is named as the JSON key.
 * The bean travels between screens as a Serializable intent extra under "DeviceBean".
 * <p>
 * The two type parameters only appear in declarations such as {@code DeviceBean<?, ?>}; no field
 * depends on them.
 */
public class DeviceBean<T, K> implements Serializable {

    /**
     * 设备id (cloud key of the device)
     */
    private String deviceId;
    /**
     * 设备mac地址; Wi-Fi devices use the bare 12 hex digits, BLE devices may carry colons.
     */
    private String macAddress;
    /**
     * 蓝牙物理地址, the connect address of v5x (productFlag 1) BLE devices
     */
    private String physicalAddr;
    private String deviceName;
    /**
     * 设备型号编码
     */
    private String deviceCode;
    /**
     * Int fields stay 0 when a key is missing from the JSON, so 0 cannot be told apart from an
     * absent value.
     */
    private int deviceTypeId;
    private int deviceSubtypeId;

    private int productId;
    private String productName;
    private String productCode;
    private String productIcon;
    /**
     * 0: single-product (old) platform, 1: v5x platform (physical model, "New" endpoints)
     */
    private int productFlag;

    /**
     * 模组id, selects the bind module and the firmware upgrade module
     */
    private int moduleId;
    /**
     * 模组类型, also sent as the firmware version type of an upgrade
     */
    private int moduleType;
    /**
     * 绑定方式
     */
    private int bindType;
    /**
     * Kept as the cloud's text. The Long date adapter in HttpApi applies only to Long and long
     * fields, not to this String.
     */
    private String bindTime;

    /**
     * 1: 在线(大循环), 2: 离线; see DeviceStatusEnum
     */
    private int onlineStatus;
    /**
     * 1: the device is shared with the user, 2: the user owns it
     */
    private int share;
    /**
     * Id of the user who owns (and authorised) the device.
     */
    private String authUserId;
    /**
     * Key given by the cloud at binding; it authenticates LAN (UDP) packets.
     */
    private String userKey;

    /**
     * Local value attached by the app (e.g. the plug-in download observer's key); not a cloud
     * field.
     */
    private Object extra;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * Stored exactly as given, with no change to colons or letter case, so comparisons must allow
     * for both address forms.
     */
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Null when the reply has no physicalAddr key.
     */
    public String getPhysicalAddr() {
        return physicalAddr;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(int deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public int getDeviceSubtypeId() {
        return deviceSubtypeId;
    }

    public void setDeviceSubtypeId(int deviceSubtypeId) {
        this.deviceSubtypeId = deviceSubtypeId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductIcon() {
        return productIcon;
    }

    public void setProductIcon(String productIcon) {
        this.productIcon = productIcon;
    }

    public int getProductFlag() {
        return productFlag;
    }

    public void setProductFlag(int productFlag) {
        this.productFlag = productFlag;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getModuleType() {
        return moduleType;
    }

    public int getBindType() {
        return bindType;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public String getBindTime() {
        return bindTime;
    }

    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    /**
     * Stays 0 when the key is missing, which is neither of the two documented values.
     */
    public int getShare() {
        return share;
    }

    public void setAuthUserId(String authUserId) {
        this.authUserId = authUserId;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public Object getExtra() {
        return extra;
    }

    /**
     * The bean is Serializable and passed as an intent extra, so whatever is stored here must
     * itself be Serializable or null. Otherwise writing the bean fails with
     * NotSerializableException.
     */
    public void setExtra(Object extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        // Leaves out userKey, authUserId, physicalAddr and most product and module fields; only
        // the identifying fields and a few status values are printed.
        return "DeviceBean{" +
                "deviceId='" + deviceId + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", productId=" + productId +
                ", productFlag=" + productFlag +
                ", moduleId=" + moduleId +
                ", onlineStatus=" + onlineStatus +
                ", share=" + share +
                '}';
    }
}
