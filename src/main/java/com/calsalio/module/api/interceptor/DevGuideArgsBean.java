/*
 * Carries the choices for a device guide: bind type, module ID, whether a Wi-Fi input view is
 * wanted, and a set of product IDs tested with containProductId.
 */
package com.calsalio.module.api.interceptor;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class DevGuideArgsBean implements Serializable {
    private int bindType;
    private int moduleId;
    /**
     * Defaults to true, so the view is wanted unless turned off.
     */
    private boolean needWiFiInputView = true;
    private Set<Integer> products = new HashSet<>();

    public int getBindType() {
        return bindType;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isNeedWiFiInputView() {
        return needWiFiInputView;
    }

    public void setNeedWiFiInputView(boolean needWiFiInputView) {
        this.needWiFiInputView = needWiFiInputView;
    }

    /**
     * A null array is ignored; duplicate IDs collapse in the set, and null elements are stored as
     * they are.
     */
    public void addProduct(Integer... productId) {
        if(productId == null)return;
        for (Integer product : productId) {
            this.products.add(product);
        }

    }

    public boolean containProductId(int productId) {
        return products.contains(productId);
    }

}
