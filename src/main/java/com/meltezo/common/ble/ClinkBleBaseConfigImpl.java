/*
 * Bridges the module framework's configuration lifecycle to whichever product factory ProductData
 * currently holds. Each hook reads the factory from ProductData again at call time, so
 * start-config, register, stop and destroy go to the product that is current at that moment. With
 * no factory, start-config notifies the listener and returns 0, and register returns 1.
 */
package com.meltezo.common.ble;

import android.app.Activity;

import com.meltezo.common.base.BaseClinkProductFactory;
import com.meltezo.common.base.ProductData;
import com.meltezo.common.ble.interceptor.BleBaseInterceptor;
import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.impl.ClinkModuleFactory;

/**
 * @Description: 产品蓝牙首次配网的内部实现类
 */
public class ClinkBleBaseConfigImpl extends ClinkModuleFactory {
    private static final String TAG = ClinkBleBaseConfigImpl.class.getSimpleName();

    private BaseClinkProductFactory factory;

    /**
     * Registers the BLE interceptor with ModuleApiService as soon as the module is instantiated.
     */
    public ClinkBleBaseConfigImpl() {

        ModuleApiService.registerService(BleBaseInterceptor.class);
    }

    @Override
    protected int onModuleStartConfig(Activity activity, ModuleBean bean) {
        // Returns 1 without touching the factory when the bean or either API from the base class
        // is missing.
        if (bean == null || permissionApi == null || qrScanApi == null) {
            return 1;
        }
        factory = ProductData.getInstance().getFactory();
        if (factory != null) {
            // Passes the base class's module API to the factory before delegating, and the
            // factory's return value becomes this method's result.
            factory.setModuleApi(moduleApi);
            return factory.onModuleConfig(activity, bean, onModuleConfigListener);
        } else {
            if (onModuleConfigListener != null) {
                onModuleConfigListener.onMuduleConfigFailed(-1, "no product!!");
            }
            return 0;
        }

    }
    @Override
    protected int onModuleStartRegiter(ModuleBean bean) {
        // 这里给svr注册用的
        factory = ProductData.getInstance().getFactory();
        if (factory != null) {
            return factory.onModuleConnect(bean, onModuleRegisterListener);
        } else {
            return 1;
        }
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
        // Drops this object's reference after destroy; every later hook reads ProductData again in
        // any case.
        factory = null;
    }

    @Override
    protected int getClinkModuleId() {
        return 158;
    }
}
