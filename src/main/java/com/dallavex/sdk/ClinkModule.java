/*
 * Registers product ids with the module manager at startup: each positive id in the
 * direct-products set under key 160 gets the direct module class and a direct interceptor, and
 * then the fixed id 11099 gets the identify module class.
 */
package com.dallavex.sdk;

import com.ralsaren.sdk.DirectProducts;
import com.calsalio.module.ProductIdManager;
import com.calsalio.module.api.service.ProServiceApi;
import com.dallavex.sdk.impl.ClinkDirectInterceptor;
import com.dallavex.sdk.impl.ClinkDirectModuleImpl;

import java.util.Iterator;
import java.util.Set;

public class ClinkModule {

    /**
     * Ids of zero or below are skipped. When no set exists under key 160, the loop is skipped, but
     * the fixed identify registration still runs.
     */
    public static void init() {
        //直连产品注册
        Set<Integer> sets = DirectProducts.PRODUCTS.get(160);
        if (sets != null) {
            Iterator<Integer> it = sets.iterator();
            while (it.hasNext()) {
                int productId = it.next().intValue();
                if (productId > 0) {
                    ProductIdManager.getInstance().registerModule(productId,
                            ClinkDirectModuleImpl.class);
                    ProServiceApi.register(productId, new ClinkDirectInterceptor());
                }
            }
        }
        regProIdToIdentifyModule(11099);
    }

    public static void regProIdToIdentifyModule(int productId) {
        //module注册
        ProductIdManager.getInstance().registerModule(productId,
                IdentifyModuleImpl.class);
    }
}
