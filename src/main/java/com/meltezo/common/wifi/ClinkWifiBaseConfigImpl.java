/*
 * Wi-Fi configuration module that hands its lifecycle over to whichever product factory
 * ProductData currently holds. Construction registers WifiBaseInterceptor with ModuleApiService.
 * Each hook reloads the factory instead of trusting the cached field, so a product change between
 * calls is picked up. Start config passes moduleApi and the listener to the factory and returns
 * its result; start register does the same with the register listener. Stop and destroy are
 * forwarded, and destroy also drops the reference.
 */
package com.meltezo.common.wifi;

import android.app.Activity;

import com.meltezo.common.base.BaseClinkProductFactory;
import com.meltezo.common.base.ProductData;
import com.meltezo.common.wifi.interceptor.WifiBaseInterceptor;
import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.impl.ClinkModuleFactory;

public class ClinkWifiBaseConfigImpl extends ClinkModuleFactory {
    private static final String TAG = "ClinkWifiBaseConfigImpl";
    private BaseClinkProductFactory factory;

    public ClinkWifiBaseConfigImpl() {
        ModuleApiService.registerService(WifiBaseInterceptor.class);
    }

    @Override
    protected int onModuleStartConfig(Activity context, ModuleBean bean) {
        // Returns 1 before looking up a product if the bean or either inherited permission or QR
        // scan API is missing.
        if (bean == null || permissionApi == null || qrScanApi == null)
            return 1;
        factory = ProductData.getInstance().getFactory();
        if (factory != null) {
            factory.setModuleApi(moduleApi);
            return factory.onModuleConfig(context, bean, onModuleConfigListener);
        }
        // With no product factory, the listener gets failure code -1, yet the method itself
        // returns 0.
        if (onModuleConfigListener != null) {
            onModuleConfigListener.onMuduleConfigFailed(-1, "no product!!");
        }
        return 0;
    }



    @Override
    protected int onModuleStartRegiter(ModuleBean bean) {
        factory = ProductData.getInstance().getFactory();
        if (factory != null) {
            return factory.onModuleConnect(bean, onModuleRegisterListener);
        }
        // Returns 1 when no product factory is set.
        return 1;
    }

    @Override
    protected void onModuleStopConfig() {
        factory = ProductData.getInstance().getFactory();
        if (factory != null) {
            factory.onStopConfig();
        }
    }

    @Override
    protected void onModuleDestroy() {
        factory = ProductData.getInstance().getFactory();
        if (factory != null) {
            factory.onDestroy();
        }
        factory = null;
    }

    @Override
    protected int getClinkModuleId() {
        return 156;
    }
}
