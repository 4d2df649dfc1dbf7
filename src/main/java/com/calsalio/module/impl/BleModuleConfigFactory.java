/*
 * Abstract base for Bluetooth-configured device factories that holds the state shared by
 * configuration and registration. onModuleConfig stores the listener and activity, takes the UDP,
 * UDP SDK and HTTP helpers from moduleApi when it is a NetWorkApi, records the ModuleBean and
 * hands off to startConfig. onModuleConnect checks the argument and passes it to the subclass's
 * connect. onDestroy stops UDP on the main thread and calls release, and subclasses report
 * permission results through onBlePermissionResult.
 */
package com.calsalio.module.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.calsalio.module.api.NetWorkApi;
import com.calsalio.module.api.callback.IHeTHttpApi;
import com.calsalio.module.api.callback.ISocketUdpApi;
import com.calsalio.module.api.callback.IUdpSDK;
import com.calsalio.module.base.BaseModuleFactory;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.callback.OnModuleConfigListener;
import com.calsalio.module.callback.OnModuleRegisterListener;
import com.calsalio.module.util.Logc;
import com.calsalio.module.util.ModuleCode.Code;

/**
 * 设备配置和注册的实现的工厂类，主要用于处理蓝牙配置设备
 *
 */

public abstract class BleModuleConfigFactory extends BaseModuleFactory {
    /**
     * The bean from the latest onModuleConfig or onModuleConnect call; a config call with a
     * non-ModuleBean argument leaves the earlier value in place.
     */
    protected ModuleBean  moduleBean;
    protected OnModuleConfigListener onModuleConfigListener;
    protected OnModuleRegisterListener onModuleRegisterListener;
    protected Activity activity;

    protected IHeTHttpApi httpApi;
    protected ISocketUdpApi socketUdpApi;
    protected IUdpSDK udpSDK;

    @Override
    public int onModuleConfig(Activity context, Object moduleInfo, OnModuleConfigListener listener) {
        onModuleConfigListener = listener;
        this.activity = context;

        // moduleApi comes from BaseModuleFactory; if it is null or not a NetWorkApi, the three
        // helper fields keep whatever they held before (null on first use).
        if (moduleApi != null) {
            if (moduleApi instanceof NetWorkApi) {
                NetWorkApi netWorkApi = (NetWorkApi) moduleApi;
                socketUdpApi=netWorkApi.getSocketUdp();
                udpSDK=netWorkApi.getUdpSDK();
                httpApi = (IHeTHttpApi) netWorkApi.getHttpApi();
                if(httpApi==null){
                    // A missing HTTP helper is only logged and configuration still goes on, so
                    // subclasses must handle a null httpApi.
                    Logc.e("httpApi is null");
                }
            }
        }

        // Listener and activity are already stored at this point, even when null input returns
        // NULLPOINT (1) without calling startConfig.
        if (moduleInfo != null) {
            if (moduleInfo instanceof ModuleBean) {
                moduleBean = (ModuleBean) moduleInfo;

            }
            // A non-null argument of another type still reaches startConfig, which decides how to
            // treat it.
            return startConfig(context, moduleInfo);
        } else {
            return Code.NULLPOINT;
        }

    }

    @Override
    public int onModuleConnect(Object moduleInfo, OnModuleRegisterListener listener) {
        onModuleRegisterListener = listener;
        // Null input gives NULLPOINT (1), another type gives CASTERROR (2), and only a ModuleBean
        // is stored and passed on to connect.
        if (moduleInfo != null) {
            if (moduleInfo instanceof ModuleBean) {
                moduleBean = (ModuleBean) moduleInfo;
                return connect((ModuleBean) moduleInfo);
            } else {
                return Code.CASTERROR;
            }
        } else {
            return Code.NULLPOINT;
        }
    }

    @Override
    public void onDestroy() {

            // stopUdp is posted to the main looper and so runs later, while release below runs at
            // once; when called on the main thread, release finishes before UDP stops.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (socketUdpApi != null) {
                        socketUdpApi.stopUdp();
                    }
                }
            });
            release();
    }

    @Override
    public void onStopConfig() {
        stopConfig();
    }

    //蓝牙权限回调
    public abstract void onBlePermissionResult(int requestCode,String message);

    /**
     * Receives the same bean that onModuleConnect has just stored in moduleBean.
     */
    protected abstract int connect(ModuleBean moduleBean);

}
