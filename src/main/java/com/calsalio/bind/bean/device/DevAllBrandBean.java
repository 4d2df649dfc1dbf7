/*
 * Serializable pair of a brand name and its product list; both fields stay null until set, and the
 * list is stored by reference.
 */
package com.calsalio.bind.bean.device;

import java.io.Serializable;
import java.util.List;

public class DevAllBrandBean implements Serializable {
    private String brandName;
    private List<DevProductBean> productList;

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public List<DevProductBean> getProductList() {
        return productList;
    }

    public void setProductList(List<DevProductBean> productList) {
        this.productList = productList;
    }
}
