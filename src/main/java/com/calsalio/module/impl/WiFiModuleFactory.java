/*
 * Abstract base for WiFi configuration factories that also receives UDP data. onModuleConfig
 * stores the listener and activity, takes the UDP and HTTP helpers from moduleApi when it is a
 * NetWorkApi, records the ModuleBean and calls startConfig. onModuleConnect validates the argument
 * for the abstract connect. Each UDP packet delivered to onUdpDataRecv is checked by the
 * subclass's isUdpDataFinish, and accepted packets have their address and protocol fields copied
 * into moduleBean. onDestroy and onStopConfig simply forward to release and stopConfig.
 */
package com.calsalio.module.impl;

import android.app.Activity;

import com.calsalio.module.api.NetWorkApi;
import com.calsalio.module.api.callback.IHeTHttpApi;
import com.calsalio.module.api.callback.ISocketUdpApi;
import com.calsalio.module.api.callback.OnUdpDataListener;
import com.calsalio.module.base.BaseModuleFactory;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.callback.OnModuleConfigListener;
import com.calsalio.module.callback.OnModuleRegisterListener;
import com.calsalio.module.util.Logc;
import com.calsalio.module.util.ModuleCode.Code;

/**
 * WiFi的实现接口
 *
 */
public abstract class WiFiModuleFactory extends BaseModuleFactory implements OnUdpDataListener {

    /**
     * The bean from the latest config or connect call; accepted UDP replies update its address,
     * MAC and protocol fields.
     */
    protected ModuleBean moduleBean;
    protected OnModuleConfigListener onModuleConfigListener;
    protected OnModuleRegisterListener onModuleRegisterListener;
    protected Activity activity;

    protected IHeTHttpApi httpApi;
    protected ISocketUdpApi socketUdpApi;

    /**
     * Called only with a non-null ModuleBean, which is also already stored in moduleBean.
     */
    protected abstract int connect(Object moduleInfo);

    /**
     * Decides whether a received packet belongs to this configuration; returning true triggers the
     * field copy in onUdpDataRecv.
     */
    protected abstract boolean isUdpDataFinish(Object moduleInfo);

    @Override
    public int onModuleConfig(Activity context, Object moduleInfo, OnModuleConfigListener listener) {
        onModuleConfigListener = listener;
        this.activity = context;

        if (moduleApi != null) {
            if (moduleApi instanceof NetWorkApi) {
                NetWorkApi netWorkApi = (NetWorkApi) moduleApi;
                socketUdpApi = netWorkApi.getSocketUdp();
                // If getHttpApi returns null, this is only logged and configuration still proceeds
                // with a null httpApi.
                httpApi = (IHeTHttpApi) netWorkApi.getHttpApi();
                if (httpApi == null) {
                    Logc.e("httpApi is null");
                }
            }
        }

        if (moduleInfo != null) {
            if (moduleInfo instanceof ModuleBean) {
                moduleBean = (ModuleBean) moduleInfo;
            }
            // A non-null value of another type still reaches startConfig, so the subclass must do
            // its own type check.
            return startConfig(context, moduleInfo);
        } else {
            return Code.NULLPOINT;
        }

    }

    @Override
    public int onModuleConnect(Object moduleInfo, OnModuleRegisterListener listener) {
        onModuleRegisterListener = listener;
        if (moduleInfo != null) {
            if (moduleInfo instanceof ModuleBean) {
                moduleBean = (ModuleBean) moduleInfo;
                return connect(moduleInfo);
            } else {
                return Code.CASTERROR;
            }
        } else {
            return Code.NULLPOINT;
        }
    }

    @Override
    public void onDestroy() {
        release();
    }

    @Override
    public void onStopConfig() {
        stopConfig();
    }


    @Override
    public int getInterval() {
        return 0;
    }

    @Override
    public void onUdpDataRecv(Object moduleInfo) {
        // Fields are copied only when the packet is accepted, is a ModuleBean and a configured
        // bean exists; otherwise the packet is ignored.
        if (isUdpDataFinish(moduleInfo)) {
            if (moduleInfo instanceof ModuleBean) {
                ModuleBean moduleBeanTmp = (ModuleBean) moduleInfo;
                if (moduleBean != null) {
                    moduleBean.setIp(moduleBeanTmp.getIp());
                    moduleBean.setPort(moduleBeanTmp.getPort());
                    moduleBean.setDevMacAddr(moduleBeanTmp.getDevMacAddr());
                    moduleBean.setProtocolHead(moduleBeanTmp.getProtocolHead());
                    moduleBean.setProtocolVersion(moduleBeanTmp.getProtocolVersion());
                }
            }
        }

    }

}
