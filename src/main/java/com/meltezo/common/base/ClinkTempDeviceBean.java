/*
 * Carries the product id and module id from the interceptor to the input page. Both stay 0 when
 * the page is opened without them.
 */
package com.meltezo.common.base;

import java.io.Serializable;

/**
 * 拦截器打开输入页时，以 "DevProductBean" 为键放进 Intent 的产品信息；ClinkBaseBindActivity 读回。
 */
public class ClinkTempDeviceBean implements Serializable {
    /**
     * 产品ID
     */
    public int productId;
    /**
     * 模组ID：159 GSM，160 直连
     */
    public int moduleId;

    @Override
    public String toString() {
        return "ClinkTempDeviceBean{" +
                "productId=" + productId +
                ", moduleId=" + moduleId +
                '}';
    }
}
