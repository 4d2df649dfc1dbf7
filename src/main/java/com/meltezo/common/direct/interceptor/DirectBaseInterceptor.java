/*
 * Routes the Wi-Fi input step of device binding for module 160. `init` stores the device args in
 * the `ProductData` singleton and initializes the product factory registered under their product
 * id. `onInterceptor` later hands the step to that factory when it carries its own interceptor,
 * and otherwise opens `BindMacImeiActivity`. The caller's result callback is kept in a static
 * field so that activity can return the identifiers typed in. `gotoInputMacPage` reads the product
 * id from the args bean, so `init` must run before an interception reaches it.
 */
package com.meltezo.common.direct.interceptor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meltezo.common.ClinkSDK;
import com.meltezo.common.base.BaseClinkProductFactory;
import com.meltezo.common.base.ClinkTempDeviceBean;
import com.meltezo.common.base.ProductData;
import com.meltezo.common.direct.ui.BindMacImeiActivity;
import com.meltezo.common.manager.BindProductManager;
import com.calsalio.module.api.interceptor.DevArgsBean;
import com.calsalio.module.api.interceptor.DevGuideArgsBean;
import com.calsalio.module.api.interceptor.IWiFiInputActivityInterceptor;
import com.calsalio.module.api.interceptor.OnWiFiInoutActivityCallback;
import com.calsalio.module.api.interceptor.WiFiInputParamBean;
import com.calsalio.module.util.Logc;

public class DirectBaseInterceptor implements IWiFiInputActivityInterceptor {
    public static final String TAG = "WifiInterceptor";
    private Activity activity;
    /**
     * Replaced on every `onInterceptor` call. `BindMacImeiActivity` reads it for any module id
     * other than 159, so only the most recent caller receives the result.
     */
    public static OnWiFiInoutActivityCallback wiFiInputActivityInterceptor;
    @Override
    public boolean onInterceptor(WiFiInputParamBean wiFiInputParamBean, OnWiFiInoutActivityCallback onWiFiInoutActivityCallback) {
        wiFiInputActivityInterceptor = onWiFiInoutActivityCallback;
        // Saved in a field because `gotoInputMacPage` uses this activity both as the intent's
        // context and to start the page.
        activity = wiFiInputParamBean.getActivity();
        Logc.d(TAG, activity+"");
        BaseClinkProductFactory factory = ProductData.getInstance().getFactory();
        // A factory with its own interceptor takes over completely, and the method then returns
        // true. Without one, only module id 160 is handled here.
        if(factory!=null&& factory.getInterceptor()!=null){
            factory.onInterceptor(wiFiInputParamBean,onWiFiInoutActivityCallback);
        }else{
            if (160 == wiFiInputParamBean.getModuleId()) {
                //执行自己的页面逻辑
                gotoInputMacPage();
                return true;
            }else{
                Logc.e(TAG,"onInterceptor: moduleId is not same");
                // Any other module id opens nothing and returns false.
                return false;
            }
        }

        return true;
    }

    /**
     * Wraps module id 160 and the product id from the args bean in a `ClinkTempDeviceBean`. It
     * passes the bean under the key "DevProductBean".
     */
    private void gotoInputMacPage() {
        Bundle extras = new Bundle();
        ClinkTempDeviceBean clinkTempDevcieBean = new ClinkTempDeviceBean();
        clinkTempDevcieBean.moduleId=160;
        clinkTempDevcieBean.productId=ProductData.getInstance().getArgsBean().getProductId();
        extras.putSerializable("DevProductBean", clinkTempDevcieBean);
        Intent intent = new Intent(activity, BindMacImeiActivity.class);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    @Override
    public DevGuideArgsBean getArgs(){
        DevGuideArgsBean bean = new DevGuideArgsBean();
        bean.setModuleId(160);
        // The bind type is 0 when the SDK reports the public V4 version and 1 otherwise. The Wi-Fi
        // input view is always turned off.
        if(ClinkSDK.getInstance().isPublicV4Version()){
            bean.setBindType(0);
        }else{
            bean.setBindType(1);
        }
        bean.setNeedWiFiInputView(false);
        return bean;
    }

    @Override
    public void init(DevArgsBean devArgsBean) {
        Logc.d(TAG,"direct init config");
        ProductData.getInstance().setArgsBean(devArgsBean);
        BaseClinkProductFactory factory = (BaseClinkProductFactory)BindProductManager.getInstance()
                .getProduct(devArgsBean.getProductId());
        // With no product registered for the id, only the args bean is stored, and `ProductData`'s
        // factory is left as it was.
        if (null == factory) {
            Logc.e(TAG, "init: no product!!");
            return;
        }
        factory.init(devArgsBean);
    }
}
