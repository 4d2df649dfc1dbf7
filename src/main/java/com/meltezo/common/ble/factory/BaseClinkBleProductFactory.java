/*
 * Base for BLE product setup: it creates a BLE manager during init, scans for devices when
 * configuration starts, reports each newly found device to the module listener, and then binds the
 * chosen device by MAC. The manager comes from BleManagerFactory when a subclass returns a class
 * from getBleManagerClz; otherwise it comes from the subclass's initBleManager hook. The scan
 * callbacks share hasFound and the found list, so a timeout or failure is only reported while no
 * device has been found. Stop and destroy clear pending handler messages and then stop or destroy
 * the manager.
 */
package com.meltezo.common.ble.factory;

import android.content.Context;
import android.text.TextUtils;

import com.meltezo.ble.base.callback.IScanCallback;
import com.meltezo.ble.base.manager.BaseBleNsdManager;
import com.meltezo.ble.base.model.BleScanDevice;
import com.meltezo.common.ClinkSDK;
import com.meltezo.common.base.BaseClinkProductFactory;
import com.meltezo.common.base.ModuleType;
import com.meltezo.common.ble.ui.H5ComBleNon3AControlActivity;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.log.Logc;
import com.calsalio.module.api.interceptor.DevArgsBean;
import com.calsalio.module.api.interceptor.DevGuideArgsBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 蓝牙基类
 */
public abstract class BaseClinkBleProductFactory extends BaseClinkProductFactory {

    protected BaseBleNsdManager bleManager;
    /**
     * Set once any device is found during the current scan, and reset on start, stop and destroy.
     */
    protected AtomicBoolean hasFound = new AtomicBoolean(false);
    public boolean isNeedInitBle = true;
    /**
     * 发现的蓝牙列表
     */
    private List<BleScanDevice> bleList = new ArrayList<>();

    @Override
    public void init(DevArgsBean devArgsBean) {
        super.init(devArgsBean);
        // The context is stored before the manager is created because BleManagerFactory reads it
        // from this factory to set up and init the manager.
        context = devArgsBean.getContext();
        Class managerClz = getBleManagerClz();

        if (managerClz != null) {
            bleManager = BleManagerFactory.createInstance(this, managerClz);
        } else {
            initBleManager();
        }

    }

    /**
     * isNeedInitBle 为 false 时只创建蓝牙管理器，不调用其 init
     */
    public void init(DevArgsBean devArgsBean, boolean isNeedInitBle) {
        // The flag must be set before init because BleManagerFactory reads it while it creates the
        // manager.
        this.isNeedInitBle = isNeedInitBle;
        init(devArgsBean);
    }

    /**
     * 初始化蓝牙管理模块
     */
    public void initBleManager() {
    }

    /**
     * 返回具体的蓝牙管理器类
     */
    public Class getBleManagerClz() {
        return null;
    }

    public BaseBleNsdManager getBleManager() {
        return bleManager;
    }

    @Override
    public int onProductStartConfig() {
        Logc.hetMobLogInfo("config====: onProductStartConfig");

        if (!hasPermissions.get()) {
            onModuleConfigListener.onMuduleConfigFailed(-1, "no permissions!");
            return -1;
        }
        // Reset on each run so that a device found in an earlier scan does not hide this run's
        // timeout or failure report.
        hasFound.set(false);
        if (bleManager == null) {
            onModuleConfigListener.onMuduleConfigFailed(1, "bleManager is null");
            return 1;
        }
        bleList.clear();
        bleManager.scan(-1, new IScanCallback() {
            @Override
            public void scanTimeout() {
                if (!hasFound.get()) {
                    Logc.hetMobLogError("config====: failed scan timeout");
                    Logc.saveException(new Throwable("config====: failed scan timeout"));
                    onModuleConfigListener.onMuduleConfigFailed(-1, "timeout");
                }
            }

            @Override
            public void onDeviceFound(BleScanDevice device) {
                Logc.hetMobLogInfo("config====: found device : " + device.getAddress() + ", " + device.getName());

                // The found list is cleared at each start, and addresses are compared without
                // regard to case, so a device seen as ab:cd:... and as AB:CD:... is reported only
                // once.
                for (BleScanDevice scanDevice : bleList) {
                    if (device.getAddress().equalsIgnoreCase(scanDevice.getAddress())) {
                        Logc.hetMobLogInfo("config====: filter device : " + device.getAddress() + ", " + device.getName());
                        return;
                    }
                }
                bleList.add(device);
                hasFound.set(true);
                handler.removeCallbacksAndMessages(null);
                // The shared moduleBean is overwritten for each new device, so a later discovery
                // replaces the MAC that onProductStartBind will use.
                moduleBean.setModule(device);
                moduleBean.setDevMacAddr(device.getAddress());
                onModuleConfigListener.onModuleDiscover(moduleBean);

            }

            @Override
            public void onScanFail(String message) {
                if (!hasFound.get()) {
                    Logc.hetMobLogError("config====: failed " + message);
                    Logc.saveException(new Throwable("config====: failed " + message));
                    onModuleConfigListener.onMuduleConfigFailed(-1, message);
                }
            }
        });

        return 0;
    }

    /**
     * 说明: 蓝牙配网成功调用服务器绑定;
     * 1.如果是蓝牙配网的话,先停止扫包;
     * 2.再调用服务器绑定;
     */
    @Override
    public int onProductStartBind() {
        Logc.hetMobLogInfo("bind====: onProductStartBind");

        bleManager.stopScan();

        String mac = moduleBean.getDevMacAddr();
        // No-MAC products skip the MAC check and the JSON parameter and go through getHetUserId
        // instead.
        if (isNoMacBind()) {
            getHetUserId();
        } else {
            // Returns 1 without binding when no device MAC was recorded.
            if (TextUtils.isEmpty(mac)) {
                return 1;
            }

            // The MAC is upper-cased before it becomes the deviceSerialNumber and the bind
            // argument.
            mac = mac.toUpperCase();
            String deviceParam = null;
            try {
                JSONObject jsonObject = new JSONObject();
                if (isNoMacBind()) {
                    jsonObject.put("deviceSerialNumber", "");
                } else {
                    jsonObject.put("deviceSerialNumber", mac);
                }
                deviceParam = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bindForCLink(mac, deviceParam);
        }
        return 0;
    }

    @Override
    public DevGuideArgsBean getArgs() {
        DevGuideArgsBean guideArgsBean = new DevGuideArgsBean();
        guideArgsBean.setModuleId(158);
        // The bind type is 0 when the SDK reports the public V4 version and 1 otherwise, and the
        // WiFi input view is always turned off for BLE.
        if(ClinkSDK.getInstance().isPublicV4Version()) {
            guideArgsBean.setBindType(0);
        }else {
            guideArgsBean.setBindType(1);
        }
        guideArgsBean.setNeedWiFiInputView(false);
        return guideArgsBean;
    }

    @Override
    public ModuleType getModuleType() {
        return ModuleType.BLE;
    }

    @Override
    protected void onProductStopConfig() {
        handler.removeCallbacksAndMessages(null);
        hasFound.set(false);
        if (bleManager != null) {
            bleManager.stopScan();
        }
    }

    @Override
    protected void onProductDestroy() {
        // Unlike stop, destroy calls onDestroy on the manager rather than only stopping the scan.
        handler.removeCallbacksAndMessages(null);
        hasFound.set(false);
        if (bleManager != null) {
            bleManager.onDestroy();
        }
    }

    @Override
    public void startPage(Context context, H5PackParamBean paramBean) {
        H5ComBleNon3AControlActivity.startH5BleNon3AControlActivity(context, paramBean);
    }

    @Override
    public boolean isNeedCustomPage() {
        return true;
    }
}
