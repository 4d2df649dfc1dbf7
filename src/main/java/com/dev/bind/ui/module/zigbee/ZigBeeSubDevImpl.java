/*
 * Connects the Zigbee sub-device binding flow to the module factory. The constructor registers an
 * instruction interceptor service. onModuleStartRegiter builds a HeTZigbeeSubRegister from the
 * inherited register listener and an HTTP API taken from the service registry, then starts it.
 * onModuleDestroy releases that register, and starting or stopping configuration only logs.
 */
package com.dev.bind.ui.module.zigbee;

import android.app.Activity;

import com.dev.bind.ui.module.zigbee.http.HeTZigbeeSubRegister;
import com.dev.bind.ui.module.zigbee.interceptor.InstrctionInterceptorImpl;
import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.callback.IHeTHttpApi;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.impl.ClinkModuleFactory;
import com.calsalio.module.util.Logc;

public class ZigBeeSubDevImpl extends ClinkModuleFactory {

    private HeTZigbeeSubRegister zigbeeSubRegister;

    /**
     * 注册拦截器
     */
    public ZigBeeSubDevImpl() {
        ModuleApiService.registerService(InstrctionInterceptorImpl.class);
    }

    @Override
    protected int onModuleStartConfig(Activity activity, final ModuleBean moduleBean) {
        Logc.e("onModuleStartConfig");
        return 0;
    }

    @Override
    protected int onModuleStartRegiter(ModuleBean moduleBean) {
        if(moduleBean == null) {
            Logc.e("moduleBean is null");
            // Returns 1 before any register is created, so onModuleDestroy then has nothing to
            // release.
            return 1;
        }
        httpApi = ModuleApiService.getInstance(IHeTHttpApi.class);
        zigbeeSubRegister = new HeTZigbeeSubRegister(onModuleRegisterListener, httpApi);
        zigbeeSubRegister.onRegister(moduleBean);
        return 0;
    }


    @Override
    protected void onModuleStopConfig() {
        Logc.e("onModuleStopConfig");
    }

    @Override
    protected void onModuleDestroy() {
        Logc.e("onModuleDestroy");
        if(zigbeeSubRegister != null) {
            zigbeeSubRegister.release();
        }
    }

    @Override
    protected int getClinkModuleId() {
        Logc.e("getClinkModuleId");
        // The same id is used by HeTZigbeeSubRegister to pick sub-devices out of the server list.
        return 190;
    }
}
