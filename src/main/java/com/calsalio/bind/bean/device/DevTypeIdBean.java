/*
 * Stores one device category as an ActiveAndroid row in devtypebean and lazily gathers the
 * products and brands whose devTypeIdBean column points back at it. showType picks the mode: 1 and
 * 3 mean brand display, and 2 and 3 mean identical models are merged. The mode also decides
 * whether getProduct or getBrand loads anything. Loaded lists and the isExpanded flag are cached
 * on the instance only and never persisted.
 */
package com.calsalio.bind.bean.device;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一级品类
 */
@Table(name = "devtypebean")
public class DevTypeIdBean extends Model implements Serializable {
    @Column(name = "devAllBean")
    private DevAllBean devAllBean;
    @Column
    private int deviceTypeId;
    @Column
    private String deviceTypeName;
    @Column
    private String deviceIcon;
    @Column
    private long createTime;
    @Column
    private long modifyTime;

    /**
     * The *New fields are separate stored columns; nothing in this class copies or converts
     * between them and deviceTypeId or deviceTypeName.
     */
    @Column
    private int deviceSubTypeIdNew;
    @Column
    private String deviceSubTypeNameNew;
    @Column
    private int deviceTypeIdNew;
    @Column
    private String deviceTypeNameNew;

    public int getDeviceTypeIdNew() {
        return deviceTypeIdNew;
    }

    public void setDeviceTypeIdNew(int deviceTypeIdNew) {
        this.deviceTypeIdNew = deviceTypeIdNew;
    }

    public String getDeviceTypeNameNew() {
        return deviceTypeNameNew;
    }

    public void setDeviceTypeNameNew(String deviceTypeNameNew) {
        this.deviceTypeNameNew = deviceTypeNameNew;
    }

    public int getDeviceSubTypeIdNew() {
        return deviceSubTypeIdNew;
    }

    public void setDeviceSubTypeIdNew(int deviceSubTypeIdNew) {
        this.deviceSubTypeIdNew = deviceSubTypeIdNew;
    }

    public String getDeviceSubTypeNameNew() {
        return deviceSubTypeNameNew;
    }

    public void setDeviceSubTypeNameNew(String deviceSubTypeNameNew) {
        this.deviceSubTypeNameNew = deviceSubTypeNameNew;
    }


    /**
     * Not a column, so it is null on every freshly loaded row until getProduct fills it or
     * setProduct assigns it.
     */
    private List<DevProductBean> product;
    /**
     * 设备显示模式0：默认、1：显示品牌、2：合并相同型号、3：显示品牌&合并型号
     */
    @Column
    private int showType;

    /**
     * Returns the cached field as it is, without getProduct's database load, so the result can be
     * null.
     */
    public List<DevProductBean> getProductList() {
        return product;
    }

    /**
     * Loads DevProductBean rows whose devTypeIdBean column refers to this row. Any exception is
     * swallowed and turned into an empty list, whereas brands() below lets exceptions propagate.
     */
    public List<DevProductBean> products() {
        try {
            return getMany(DevProductBean.class, "devTypeIdBean");
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public List<DevBrandBean> brands() {
        return getMany(DevBrandBean.class, "devTypeIdBean");
    }

    public DevAllBean getDevAllBean() {
        return devAllBean;
    }

    public void setDevAllBean(DevAllBean devAllBean) {
        this.devAllBean = devAllBean;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setDeviceTypeId(int deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public void setDeviceTypeName(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }

    public void setDeviceIcon(String deviceIcon) {
        this.deviceIcon = deviceIcon;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setProduct(List<DevProductBean> product) {
        this.product = product;
    }

    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public String getDeviceIcon() {
        return deviceIcon;
    }


    public long getCreateTime() {
        return createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    /**
     * Queries once and caches the result, but only when showType is neither 1 nor 3. In brand mode
     * the field stays null unless setProduct assigned it. A cached list is not refreshed when
     * showType or the database changes; setProduct(null) makes the next call query again.
     */
    public List<DevProductBean> getProduct() {
        if (product == null) {
            if (showType != 1 && showType != 3)
                product = products();
        }
        return product;
    }

    /**
     * The mirror of getProduct. The labelled block returns the still-null field unless showType is
     * 1 or 3, and only in those modes does the code break out to query brands once and cache them.
     * With showType 2, for example, getProduct loads products while getBrand returns null.
     */
    public List<DevBrandBean> getBrand() {
        if (brand == null) {
            If_CAN_RETURN_BRAND:
            {
                if (showType == 1 || showType == 3) {
                    break If_CAN_RETURN_BRAND;
                } else {
                    return brand;
                }
            }
            brand = brands();
        }
        return brand;
    }

    /**
     * True only for 1 and 3, the same modes in which getBrand loads brands; isMerge below is true
     * only for 2 and 3.
     */
    public boolean isShowBrand() {
        if (showType == 1 || showType == 3) return true;
        return false;
    }

    public boolean isMerge() {
        if (showType == 2 || showType == 3) return true;
        return false;
    }

    private List<DevBrandBean> brand;

    public void setBrand(List<DevBrandBean> brand) {
        this.brand = brand;
    }

    private boolean isExpanded;


    public boolean isExpanded() {
        return isExpanded;
    }

    public void setIsExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    @Override
    public String toString() {
        return "DevTypeIdBean{" +
                "showType=" + showType +
                ", deviceTypeId=" + deviceTypeId +
                ", deviceTypeName='" + deviceTypeName + '\'' +
                ", deviceIcon='" + deviceIcon + '\'' +
                ", createTime=" + createTime +
                ", modifyTime=" + modifyTime +
                ", isExpanded=" + isExpanded +
                '}';
    }
}
