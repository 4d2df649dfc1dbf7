package com.meltezo.common.base.product;

/**
 * 可注册到 BindProductManager 的产品。注册时以 getProductId 的返回值作为键（除非注册时另给ID）。
 */
public interface BaseProduct {

    /**
     * 产品ID
     */
    int getProductId();
}
