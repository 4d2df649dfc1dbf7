/*
 * Holds the product information handed to an interceptor's init: the product id, the current
 * Context and a product object of any type. The no-argument constructor leaves the id at 0 and the
 * other two null.
 */
package com.calsalio.module.api.interceptor;

import android.content.Context;

/**
 * 传给拦截器 init 的产品信息：产品ID、当前页面和产品对象
 */
public class DevArgsBean {
    private int productId;
    private Context context;
    private Object deviceBean;

    public DevArgsBean() {
    }

    public DevArgsBean(int productId) {
        this.productId = productId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public <T> T getDeviceBean() {
        // The cast is unchecked because of erasure; a wrong T only fails with ClassCastException
        // where the caller assigns the result.
        return (T) deviceBean;
    }

    public void setDeviceBean(Object deviceBean) {
        this.deviceBean = deviceBean;
    }
}
