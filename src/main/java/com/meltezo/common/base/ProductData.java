/*
 * Process-wide singleton holding the current device args. getFactory resolves the product factory
 * registered under their product id.
 */
package com.meltezo.common.base;

import com.meltezo.common.manager.BindProductManager;
import com.calsalio.module.api.interceptor.DevArgsBean;

public class ProductData {
    private static final ProductData ourInstance = new ProductData();

    public static ProductData getInstance() {
        return ourInstance;
    }

    DevArgsBean argsBean;

    private ProductData() {
    }

    public BaseClinkProductFactory getFactory() {
        if(argsBean!=null) {
            // Casts whatever product BindProductManager holds for that id.
            return (BaseClinkProductFactory) BindProductManager.getInstance().getProduct(argsBean.getProductId());
        }
        return null;
    }

    public DevArgsBean getArgsBean() {
        return argsBean;
    }

    public void setArgsBean(DevArgsBean argsBean) {
        this.argsBean = argsBean;
    }

    /**
     * After this, getFactory returns null until new args are set.
     */
    public void clear() {
        this.argsBean=null;
    }
}
