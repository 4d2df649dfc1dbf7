/*
 * Registers a direct-connect device in two HTTP steps. The first is bindForCLink, with the product
 * id as a string, the IMEI and a small JSON description. The second is a bind-state query for the
 * device id that the server returns. No interceptor is consulted. Outcomes reach the inherited
 * onModuleRegisterListener, and start-config, stop and destroy do nothing.
 */
package com.dallavex.sdk.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.callback.IHeTHttpApi;
import com.calsalio.module.api.callback.IHttpCallback;
import com.calsalio.module.bean.BindSucessBean;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.impl.ClinkModuleFactory;
import com.calsalio.module.util.Logc;

import org.json.JSONException;
import org.json.JSONObject;

public class ClinkDirectModuleImpl extends ClinkModuleFactory {

    @Override
    protected int onModuleStartConfig(Activity activity, ModuleBean moduleBean) {
        return 0;
    }

    /**
     * Same value as the key that ClinkModule reads from DirectProducts.PRODUCTS when it registers
     * this class.
     */
    @Override
    protected int getClinkModuleId() {
        return 160;
    }

    /**
     * Returns 1 only for a null bean; otherwise it returns 0 once the request is issued, and the
     * result comes later through the listener.
     */
    @Override
    protected int onModuleStartRegiter(ModuleBean moduleBean) {
        if (moduleBean == null) {
            Logc.e("moduleBean is null");
            return 1;
        }

        moduleBean.getDevMacAddr();
        String imei = moduleBean.getImei();
        int productId = moduleBean.getProductId();

        // Starts as the bare IMEI, so if building the JSON throws, the request still carries the
        // IMEI alone.
        String deivceInfo = imei;

        // The product id is sent in decimal text form; for example, 1234 becomes "1234".
        String aliasp = String.valueOf(productId);
        try {
            // Both the wifiId and deviceId keys carry the IMEI; for an IMEI of "abc", each key
            // maps to "abc".
            JSONObject object = new JSONObject();
            object.put("wifiId", imei);
            object.put("deviceId", imei);
            deivceInfo = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Inherited field set here and reused by getBindState for the second step.
        httpApi = ModuleApiService.getInstance(IHeTHttpApi.class);
        httpApi.bindForCLink(aliasp, imei, deivceInfo, new IHttpCallback<BindSucessBean>() {
            @Override
            public void onFailed(int i, Throwable throwable) {
                // A failure is reported twice: as a state code with the message, then as a failure
                // with the throwable.
                if (onModuleRegisterListener != null)
                    onModuleRegisterListener.onRegiterState(i, throwable.getMessage());

                if (onModuleRegisterListener != null)
                    onModuleRegisterListener.onRegisterFailed(i, throwable);
            }

            @Override
            public void onResponse(BindSucessBean serverInfoBean) {
                if (serverInfoBean == null && onModuleRegisterListener != null) {
                    onModuleRegisterListener.onRegisterFailed(1,
                            new Exception("ServerInfoBean is null"));
                    return;
                }

                // A missing device id fails with code 1 and stops before the bind-state query.
                String deviceId = serverInfoBean.getDeviceId();
                if (TextUtils.isEmpty(deviceId)) {
                    if (onModuleRegisterListener != null)
                        onModuleRegisterListener.onRegisterFailed(1,
                                new Exception("deviceId is null"));
                    return;
                }

                getBindState(deviceId);
            }

            @Override
            public void onComplete() {
            }
        });

        return 0;
    }

    /**
     * Completes registration. A non-null bind-state result sends state 24 and then success with
     * that object; a null result fails with code -1.
     */
    private void getBindState(String deviceId) {
        httpApi.getBindState(deviceId, new IHttpCallback() {
            @Override
            public void onFailed(int i, Throwable throwable) {
                Logc.e("getBindState.code:" + i + "," + throwable.getMessage());
                if (onModuleRegisterListener != null)
                    onModuleRegisterListener.onRegiterState(i, throwable.getMessage());

                if (onModuleRegisterListener != null)
                    onModuleRegisterListener.onRegisterFailed(i, throwable);
            }

            @Override
            public void onResponse(Object o) {
                if (o == null) {
                    onModuleRegisterListener.onRegisterFailed(-1,
                            new Exception("getBindState get null data"));
                    return;
                }

                if (onModuleRegisterListener != null)
                    onModuleRegisterListener.onRegiterState(24, "dev bind sucess...");

                onModuleRegisterListener.onRegisterSucess(o);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Nothing is held, so stopping and destroying have nothing to release.
     */
    @Override
    protected void onModuleStopConfig() {

    }

    @Override
    protected void onModuleDestroy() {

    }
}
