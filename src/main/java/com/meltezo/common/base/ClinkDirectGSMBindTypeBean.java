/*
 * Holds one entry of the bind-type table: a product's id and name, plus the bindType code that
 * tells the input page which identifier to expect and how to check its length. It has plain
 * getters and setters, and it is Serializable so it can go into an Intent extra.
 */
package com.meltezo.common.base;

import java.io.Serializable;

/**
 * 直连/GSM 产品的绑定标识类型，来自 assets/ClinkBindType.json。
 * bindType：1 MAC（12位），2 IMEI（15位），3 SN（至少6位），其他值按输入长度判断。
 */
public class ClinkDirectGSMBindTypeBean implements Serializable {
    private int productId;
    private String productName;
    private int bindType;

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

    public int getBindType() {
        return bindType;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }
}
