/*
 * Decides whether a Wi-Fi input step is taken over by the product factory currently held in
 * ProductData, and prepares that factory when the step starts. init looks up a BLE factory by
 * product id, stores the args bean in ProductData and initialises the factory. onInterceptor then
 * reads the factory back from ProductData and delegates only when its module id matches the
 * request. getArgs returns fixed guide arguments whose bind type depends on the SDK's public V4
 * flag.
 */
package com.meltezo.common.ble.interceptor;

import android.app.Activity;

import com.meltezo.common.ClinkSDK;
import com.meltezo.common.base.BaseClinkProductFactory;
import com.meltezo.common.base.ProductData;
import com.meltezo.common.ble.factory.BaseClinkBleProductFactory;
import com.meltezo.common.manager.BindProductManager;
import com.calsalio.module.api.interceptor.DevArgsBean;
import com.calsalio.module.api.interceptor.DevGuideArgsBean;
import com.calsalio.module.api.interceptor.IWiFiInputActivityInterceptor;
import com.calsalio.module.api.interceptor.OnWiFiInoutActivityCallback;
import com.calsalio.module.api.interceptor.WiFiInputParamBean;
import com.calsalio.module.util.Logc;

public class BleBaseInterceptor implements IWiFiInputActivityInterceptor {
    public static final String TAG = "BleBaseInterceptor";

    /**
     * Replaced by the activity of every request that passes the null checks, so it refers to the
     * most recent one.
     */
    private Activity activity;


    @Override
    public boolean onInterceptor(WiFiInputParamBean wiFiInputParamBean, OnWiFiInoutActivityCallback onWiFiInoutActivityCallback) {

        // The factory comes from the ProductData singleton, not from a lookup by id. Returning
        // false leaves the step to the caller.
        BaseClinkProductFactory baseClinkProductFactory = ProductData.getInstance().getFactory();
        if (baseClinkProductFactory == null)
            return false;
        if (wiFiInputParamBean == null) {
            Logc.e(TAG, "onInterceptor: wiFiInputParamBean is null");
            return false;
        }
        activity = wiFiInputParamBean.getActivity();
        Logc.d(TAG, "" + activity);
        // Module ids must match exactly. For example, a factory with id 158 and a request with id
        // 157 are not intercepted.
        if (baseClinkProductFactory.getModuleId() != wiFiInputParamBean.getModuleId()) {
            Logc.e(TAG, "onInterceptor: moduleId is not same");
            return false;
        }
        return baseClinkProductFactory.onInterceptor(wiFiInputParamBean, onWiFiInoutActivityCallback);
    }

    @Override
    public DevGuideArgsBean getArgs() {
        DevGuideArgsBean devGuideArgsBean = new DevGuideArgsBean();
        // The module id is fixed. The bind type is 0 when ClinkSDK reports the public V4 version
        // and 1 otherwise. The Wi-Fi input view is always turned off.
        devGuideArgsBean.setModuleId(158);
        if (ClinkSDK.getInstance().isPublicV4Version()) {
            devGuideArgsBean.setBindType(0);
        } else {
            devGuideArgsBean.setBindType(1);
        }
        devGuideArgsBean.setNeedWiFiInputView(false);

        return devGuideArgsBean;
    }

    @Override
    public void init(DevArgsBean devArgsBean) {
        Logc.d(TAG, "ble init config: " + devArgsBean.getProductId());

        // The looked-up product must be a BaseClinkBleProductFactory, or the cast throws. The args
        // bean is stored before the null check, so ProductData keeps it even when no product is
        // found.
        BaseClinkBleProductFactory baseClinkBleProductFactory = (BaseClinkBleProductFactory) BindProductManager.getInstance().getProduct(devArgsBean.getProductId());
        ProductData.getInstance().setArgsBean(devArgsBean);
        if (baseClinkBleProductFactory == null) {
            Logc.e(TAG, "init: no product!!");
            return;
        }
        // Passes true here, while the control activity's fallback path calls the same init with
        // false.
        baseClinkBleProductFactory.init(devArgsBean, true);
    }
}
