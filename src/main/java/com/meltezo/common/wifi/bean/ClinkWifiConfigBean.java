/*
 * Carries one product's Wi-Fi configuration settings as six plain fields, each with a getter and
 * setter. No setter checks or converts its value, so the ints stay 0 and the strings stay null
 * until they are set.
 */
package com.meltezo.common.wifi.bean;

import java.io.Serializable;

/**
 * Serializable, so an instance can go through Java serialization, for example as an Android Bundle
 * or Intent extra.
 */
public class ClinkWifiConfigBean implements Serializable {
    private int productId;
    private int scanType;
    private String productName;
    private int configModule;
    private String modelType;
    private int bindType;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getScanType() {
        return scanType;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getConfigModule() {
        return configModule;
    }

    public void setConfigModule(int configModule) {
        this.configModule = configModule;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public int getBindType() {
        return bindType;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }
}
