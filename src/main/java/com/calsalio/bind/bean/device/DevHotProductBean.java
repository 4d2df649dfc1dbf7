/*
 * ActiveAndroid model for hot device product rows. The @Column fields map to table columns, and
 * the remaining instance fields exist only in memory. A static list caches the table:
 * getDeviceHotTypes loads it once in random order, and setHotDevices can replace it. Instances can
 * be shallow-cloned and ordered by their in-memory bind flag. getDeviceSubtypeId shrinks the
 * stored subtype id on read.
 */
package com.calsalio.bind.bean.device;

import android.net.wifi.ScanResult;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

/**
 * 热门设备数据
 */
@Table(name = "devhotproductbean")
public class DevHotProductBean extends Model implements Serializable, Cloneable, Comparable {

    @Column
    private int productId;
    @Column
    private int deviceSubtypeId;
    @Column
    private int developerId;
    @Column
    private int deviceTypeId;
    @Column
    private int productVersion;
    @Column
    private String productIcon;
    @Column
    private String productName;
    @Column
    private String productCode;
    @Column
    private String deviceKey;
    @Column
    private int bindType;
    @Column
    private String createTime;
    @Column
    private long modifyTime;
    @Column
    private int devSubKeyId;
    @Column
    private int mode;
    @Column
    private int status;
    @Column
    private String remark;
    @Column
    private int isCombine;
    //热门ID
    @Column
    private String hotId;
    @Column
    private String appId;
    @Column
    private String orderNum;
    @Column
    private int moduleId;

    /**
     * Shared cache behind getDeviceHotTypes; getHotDevices returns it without loading, so it is
     * null before the first load.
     */
    private static List<DevHotProductBean> hotDevices;
    private String ip;
    private String deviceMacAddr;
    /**
     * Every new instance, including those ActiveAndroid builds for loaded rows, starts with 1
     * here, because the field is not a column.
     */
    private int brandId = 1;
    private int protocolVersion;
    private int signal;
    private String deviceId;
    private boolean isBind;

    @Column
    private int mergeComm;

    private int port;

    private ScanResult scanResult;

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public static List<DevHotProductBean> getDeviceHotTypes() {
        // Same double-checked lock as DevAllBean.getData but without a try/catch, so a query
        // exception reaches the caller and the cache stays null. Once a non-null list is cached,
        // later calls do not query again, even if the table changes.
        if (hotDevices == null) {
            synchronized (DevHotProductBean.class) {
                if (hotDevices == null) {
                    // The row order is random on each load, so the cached order is arbitrary and
                    // can change after setHotDevices(null) forces a reload.
                    hotDevices = new Select().from(DevHotProductBean.class).orderBy("RANDOM()").execute();
                }
            }
        }
        return hotDevices;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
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

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getProductId() {
        return productId;
    }

    /**
     * Overwrites the field, so the reduction takes effect on the first read, and later reads,
     * clones and saves see the smaller value, which is then at most 1000. Zero and negative values
     * pass through unchanged.
     */
    public int getDeviceSubtypeId() {
        // Normalizes offset subtype ids to their base value
        if (deviceSubtypeId > 11000) {
            // Values above 11000 first drop by 11000: 12005 becomes 1005, while 11000 itself is
            // not above the limit and stays.
            deviceSubtypeId = deviceSubtypeId - 11000;
        }
        if (deviceSubtypeId> 1000){
            // Anything still above 1000 keeps only its remainder: 1005 and 2005 both become 5, and
            // 11000 becomes 0.
            deviceSubtypeId=deviceSubtypeId%1000;
        }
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

    public int getDevSubKeyId() {
        return devSubKeyId;
    }

    public void setDevSubKeyId(int devSubKeyId) {
        this.devSubKeyId = devSubKeyId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getIsCombine() {
        return isCombine;
    }

    public void setIsCombine(int isCombine) {
        this.isCombine = isCombine;
    }

    public String getHotId() {
        return hotId;
    }

    public void setHotId(String hotId) {
        this.hotId = hotId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }


    public static List<DevHotProductBean> getHotDevices() {
        return hotDevices;
    }

    /**
     * Passing null makes the next getDeviceHotTypes call query the table again.
     */
    public static void setHotDevices(List<DevHotProductBean> hotDevices) {
        DevHotProductBean.hotDevices = hotDevices;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getModifyTime() {
        return modifyTime;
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
     * Shallow copy through super.clone: the copy shares the ScanResult and the strings, and it
     * also carries the inherited Model fields such as the row id. It returns null only if
     * super.clone throws.
     */
    @Override
    public DevHotProductBean clone() {
        DevHotProductBean o = null;
        try {
            o = (DevHotProductBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Compares by bind state only. It returns 0 when both have the same state, -1 when another is
     * bound and 1 otherwise. Any non-DevHotProductBean argument throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        // Ascending sorts therefore put unbound devices first: [bound, unbound, bound] becomes
        // [unbound, bound, bound], and a stable sort such as Collections.sort keeps ties in their
        // original order.
        DevHotProductBean sdto = (DevHotProductBean) another;
        if (isBind() == sdto.isBind()) {
            return 0;
        } else if (sdto.isBind()) {
            return -1;
        } else {
            return 1;
        }
    }
}
