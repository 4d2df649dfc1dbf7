/*
 * Routes the Wi-Fi input step to the product factory kept in the ProductData singleton. init looks
 * up the factory for the product id, stores the arguments in ProductData and lets the factory
 * initialise itself. onInterceptor later forwards to that factory only when its module id matches
 * the request, and the factory's answer becomes this interceptor's result. getArgs supplies fixed
 * guide settings.
 */
package com.meltezo.common.wifi.interceptor;

import android.app.Activity;

import com.meltezo.common.ClinkSDK;
import com.meltezo.common.base.BaseClinkProductFactory;
import com.meltezo.common.base.ProductData;
import com.meltezo.common.manager.BindProductManager;
import com.calsalio.module.api.interceptor.DevArgsBean;
import com.calsalio.module.api.interceptor.DevGuideArgsBean;
import com.calsalio.module.api.interceptor.IWiFiInputActivityInterceptor;
import com.calsalio.module.api.interceptor.OnWiFiInoutActivityCallback;
import com.calsalio.module.api.interceptor.WiFiInputParamBean;
import com.calsalio.module.util.Logc;

public class WifiBaseInterceptor implements IWiFiInputActivityInterceptor {

    public static final String TAG = "WifiInterceptor";

    private Activity activity;

    @Override
    public boolean onInterceptor(WiFiInputParamBean wiFiInputParamBean, OnWiFiInoutActivityCallback onWiFiInoutActivityCallback) {
        // A false return leaves the request unhandled; it happens when there is no factory, no
        // parameters or a different module id.
        BaseClinkProductFactory product = ProductData.getInstance().getFactory();
        if (product == null) {
            return false;
        }
        if (wiFiInputParamBean == null) {
            Logc.e(TAG, "onInterceptor: wiFiInputParamBean is null");
            return false;
        }
        activity = wiFiInputParamBean.getActivity();
        Logc.d(TAG, "" + this.activity);
        if (product.getModuleId() != wiFiInputParamBean.getModuleId()) {
            Logc.e(TAG, "onInterceptor: moduleId is not same");
            return false;
        }

        return product.onInterceptor(wiFiInputParamBean, onWiFiInoutActivityCallback);
    }

    @Override
    public DevGuideArgsBean getArgs() {
        DevGuideArgsBean args = new DevGuideArgsBean();
        // The module id is fixed at 156 rather than taken from the factory.
        args.setModuleId(156);
        if (ClinkSDK.getInstance().isPublicV4Version()) {
            args.setBindType(0);
        } else {
            args.setBindType(1);
        }
        args.setNeedWiFiInputView(true);
        return args;
    }

    @Override
    public void init(DevArgsBean devArgsBean) {
        Logc.d(TAG, "wifi init config");

        // The lookup result is cast to BaseClinkProductFactory, so any other product type would
        // throw ClassCastException.
        BaseClinkProductFactory product = (BaseClinkProductFactory) BindProductManager.getInstance().getProduct(devArgsBean.getProductId());
        // The arguments are stored even when no product is found below.
        ProductData.getInstance().setArgsBean(devArgsBean);
        if (product == null) {
            Logc.e(TAG, "init: no product!!");
            return;
        }

        product.init(devArgsBean);
    }
}
