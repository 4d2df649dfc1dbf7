/*
 * Wires the device binding UI into the bind module framework and opens its screens. The
 * constructor registers each pairing module class with the BindModuleManager singleton, some by
 * class alone and others under numeric ids, then initializes ClinkModule. Every start method first
 * stores the caller's listener in the static BaseBindActivity.onDevBindListener and only then
 * opens the matching activity, so the listener is already in place when that screen starts.
 * Because that listener field is shared, a later start call replaces the listener from an earlier
 * one.
 */
package com.dev.bind.ui;

import android.app.Activity;
import android.os.Bundle;

import com.dev.bind.ui.activity.MainBindActivity;
import com.dev.bind.ui.activity.SimpleMainActivity;
import com.dev.bind.ui.activity.WiFiInfoActivity;
import com.dev.bind.ui.base.BaseBindActivity;
import com.dev.bind.ui.module.zigbee.ZigBeeSubDevImpl;
import com.calsalio.ap.sdk.HeTApHttpImpl;
import com.calsalio.ap.sdk.HeTApModuleImpl;
import com.calsalio.ap.sdk.HoTApModuleImpl;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bind.ble.HeTBle1p8ModuleImpl;
import com.calsalio.bind.ble.HeTBleModuleImpl;
import com.calsalio.ble.wifi.BleWiFiModulesImpl;
import com.calsalio.hf.v3.WiFiHanfengV3Impl;
import com.calsalio.hf.v7.WiFiHanFengV7Impl;
import com.calsalio.library.bind.ui.IBindUIService;
import com.calsalio.library.bind.ui.inter.OnDevBindListener;
import com.calsalio.module.BindModuleManager;
import com.calsalio.module.util.Logc;
import com.dallavex.sdk.ClinkModule;
import com.dallavex.sdk.IdentifyModuleImpl;

/**
 * 设备绑定SDK
 */
public class HeTDevBindSDK implements IBindUIService<DeviceBean, DevProductBean> {


    public HeTDevBindSDK() {
        /**=============================== 注册合封模块=========================================*/
        /**==================AP模块===================**/
        //AP配网
        BindModuleManager.getInstance().registerModule(HeTApModuleImpl.class);
        // This overload takes only the class, while the calls further down bind an explicit
        // numeric id to a class.
        BindModuleManager.getInstance().registerModule(HoTApModuleImpl.class);
        //汉枫配网
        BindModuleManager.getInstance().registerModule(3, WiFiHanfengV3Impl.class);
        // One class can serve several ids: WiFiHanfengV3Impl answers to 3 and 25,
        // WiFiHanFengV7Impl to 11, 29 and 24, and IdentifyModuleImpl to five ids.
        BindModuleManager.getInstance().registerModule(25, WiFiHanfengV3Impl.class);
        BindModuleManager.getInstance().registerModule(11, WiFiHanFengV7Impl.class);
        BindModuleManager.getInstance().registerModule(29, WiFiHanFengV7Impl.class);
        BindModuleManager.getInstance().registerModule(24, WiFiHanFengV7Impl.class);
        BindModuleManager.getInstance().registerModule(12, IdentifyModuleImpl.class);
        BindModuleManager.getInstance().registerModule(21, IdentifyModuleImpl.class);
        BindModuleManager.getInstance().registerModule(120, IdentifyModuleImpl.class);
        BindModuleManager.getInstance().registerModule(56, IdentifyModuleImpl.class);
        BindModuleManager.getInstance().registerModule(58, IdentifyModuleImpl.class);

        /**==================BLE模块==================**/
        //蓝牙配网
        BindModuleManager.getInstance().registerModule(HeTBleModuleImpl.class);
        // HeTBleModuleImpl is registered once by class alone and again under 16 and 31.
        BindModuleManager.getInstance().registerModule(16, HeTBleModuleImpl.class);
        BindModuleManager.getInstance().registerModule(31, HeTBleModuleImpl.class);
        //1.8蓝牙配网
        BindModuleManager.getInstance().registerModule(HeTBle1p8ModuleImpl.class);
        //蓝牙通过WiFi配网
        BindModuleManager.getInstance().registerModule(64, BleWiFiModulesImpl.class);
        //ZigBee子设备
        BindModuleManager.getInstance().registerModule(190, ZigBeeSubDevImpl.class);

        /**==================Http/Https模块==================**/
        BindModuleManager.getInstance().registerModule(HeTApHttpImpl.class);

        /**=============================== 注册合封模块END===================================*/
        ClinkModule.init();

        Logc.i("##uu##tortanex.HeTDevBindSDK.HeTDevBindSDK");
    }

    @Override
    public void startDevBind(Activity act, OnDevBindListener call) {
        BaseBindActivity.onDevBindListener = call;
        AppTools.startForwardActivity(act, MainBindActivity.class);
    }

    @Override
    public void startDevSimpleBind(Activity act, OnDevBindListener call) {
        BaseBindActivity.onDevBindListener = call;
        // Same flow as startDevBind, only opening the simplified main screen.
        AppTools.startForwardActivity(act, SimpleMainActivity.class);
    }

    @Override
    public void startDevBindToWiFiUI(Activity act, DevProductBean bean, OnDevBindListener<DeviceBean> call) {
        BaseBindActivity.onDevBindListener = call;
        Bundle bd = new Bundle();
        // The product travels as a Serializable under the key DevProductBean, so the receiving
        // screen has to read it back under that exact key.
        bd.putSerializable("DevProductBean", bean);
        AppTools.startForwardActivity(act, WiFiInfoActivity.class, bd, false);
    }

    @Override
    public void startDevBind(Activity act, Bundle bd, OnDevBindListener<DeviceBean> call) {
        BaseBindActivity.onDevBindListener = call;
        // The caller's bundle is passed on to the main bind screen.
        AppTools.startForwardActivity(act, MainBindActivity.class, bd, false);
    }
}
