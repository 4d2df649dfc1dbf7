/*
 * An ActiveAndroid table row for one brand. devTypeIdBean is stored as a reference column that
 * links the brand to its category. Products point back at the brand through their own devBrandBean
 * column, which getProduct queries with getMany. The product list is not a column, so it is never
 * saved with the brand; it lives in memory and is cached after the first load.
 */
package com.calsalio.bind.bean.device;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 品牌，属于一个一级品类（DevTypeIdBean），下挂该品牌的产品
 */
@Table(name = "devbrandbean")
public class DevBrandBean extends Model implements Serializable {
    //品类
    @Column(name = "devTypeIdBean")
    private DevTypeIdBean devTypeIdBean;
    @Column
    private int brandId;
    @Column
    private String brandName;
    @Column
    private String brandIcon;

    /**
     * Filled by Gson from the cloud reply; for a brand read back from the database it stays null
     * until getProduct loads the rows linked to it.
     */
    private List<DevProductBean> product;

    public void setDevTypeIdBean(DevTypeIdBean devTypeIdBean) {
        this.devTypeIdBean = devTypeIdBean;
    }

    /**
     * The products of this brand: the list from the reply, or the rows whose devBrandBean column
     * refers to this brand. A failed query gives an empty list.
     */
    public List<DevProductBean> getProduct() {
        if (product == null) {
            try {
                product = getMany(DevProductBean.class, "devBrandBean");
            } catch (Exception e) {
                // The failure is cached as an empty list, so later calls return it without
                // querying again.
                product = new ArrayList<>();
            }
        }
        return product;
    }

    @Override
    public String toString() {
        return "DevBrandBean{" +
                "brandId=" + brandId +
                ", brandName='" + brandName + '\'' +
                ", brandIcon='" + brandIcon + '\'' +
                '}';
    }
}
