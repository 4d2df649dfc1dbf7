/*
 * Chooses a ModuleFactory for a ModuleBean and forwards scan, bind, interval, stop and release
 * calls to it. The factory is looked up by product id first and by module id second. It stays in a
 * field, so a later bind, stop or release reaches the one found by the last lookup. Factories that
 * are ModuleConfig instances receive a new NetWorkApi built from the UDP and HTTP clients before
 * use.
 */
package com.calsalio.bind.sdk;

import android.app.Activity;

import com.calsalio.bind.api.http.SampleHeTHttpApi;
import com.calsalio.bind.api.udp.SocketUdpApi;
import com.calsalio.bind.api.udp.UdpSdk;
import com.calsalio.bind.sdk.callback.IModuleConfigSDK;
import com.calsalio.module.BindModuleManager;
import com.calsalio.module.ProductIdManager;
import com.calsalio.module.api.NetWorkApi;
import com.calsalio.module.base.ModuleConfig;
import com.calsalio.module.base.ModuleFactory;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.callback.OnModuleConfigListener;
import com.calsalio.module.callback.OnModuleRegisterListener;
import com.calsalio.module.util.Logc;

/**
 * <p>描述：具体的模块</p>
 */

public class ModuleConfigSDK implements IModuleConfigSDK {

    /**
     * Null until a lookup succeeds; a failed lookup in getFactory overwrites it with null.
     */
    private ModuleFactory moduleFactory;

    public ModuleConfigSDK() {
    }

    @Override
    public int onModuleScan(Activity activity, ModuleBean bean, OnModuleConfigListener listener) {
        // Returns 1 for a null bean and 3 when no factory matches; otherwise it returns the
        // factory's own result. The lookup runs again on every scan.
        int ret = 0;
        if (bean == null) {
            return 1;
        }
        getFactory(bean);
        if (moduleFactory == null) {
            Logc.e("uu.>>>>>>no found module,moduleId is " + bean.getModuleId());
            return 3;
        }
        if (moduleFactory instanceof ModuleConfig) {
            ((ModuleConfig) moduleFactory).setModuleApi(new NetWorkApi(new SocketUdpApi(), new SampleHeTHttpApi(), new UdpSdk()));
        }

        ret = moduleFactory.onModuleConfig(activity, bean, listener);


        return ret;
    }


    @Override
    public int onModuleBind(ModuleBean bean, OnModuleRegisterListener listener) {
        // Unlike a scan, a bind reuses the factory kept from an earlier call and looks one up only
        // when none is held.
        int ret = 0;
        ret = createModule(bean);
        if (ret == 3) {
            return ret;
        }
        if (moduleFactory != null) {
            if (bean != null) {
                return moduleFactory.onModuleConnect(bean, listener);
            } else {
                return 2;
            }
        } else {
            return 1;
        }
    }

    @Override
    public int getInterval() {

        // Stays 0 when no factory has been found yet.
        int interval = 0;
        if (moduleFactory != null) {
            interval = moduleFactory.getInterval();
        }
        return interval;
    }

    @Override
    public void stopConfig() {
        if (moduleFactory != null) {
            moduleFactory.onStopConfig();
        }
    }

    @Override
    public void release() {
        if (moduleFactory != null) {
            moduleFactory.onDestroy();
        }
    }


    private int createModule(ModuleBean moduleBean) {
        int ret = 0;

        if (moduleFactory == null) {
            //获取Factory
            getFactory(moduleBean);
        }
        if (moduleFactory == null) {
            Logc.e("uu.>>>>>>no found module,moduleId is " + moduleBean.getModuleId());
            return 3;
        }
        // Also runs when the factory was kept from a scan, so the factory gets a fresh NetWorkApi
        // for the bind.
        if (moduleFactory instanceof ModuleConfig) {
            ((ModuleConfig) moduleFactory).setModuleApi(new NetWorkApi(new SocketUdpApi(), new SampleHeTHttpApi(), new UdpSdk()));
        }
        return ret;

    }


    /**
     * 获取moduleFactory
     */
    private void getFactory(ModuleBean moduleBean) {
        // A product-id match wins. Otherwise the module-id registry is tried, and a miss there
        // leaves moduleFactory null.
        ModuleFactory mf = (ModuleFactory) ProductIdManager.getInstance().getModule(moduleBean.getProductId());
        if (mf != null) {
            moduleFactory = mf;
        } else {
            moduleFactory = (ModuleFactory) BindModuleManager.getInstance().getModule(moduleBean.getModuleId());
        }
    }
}
