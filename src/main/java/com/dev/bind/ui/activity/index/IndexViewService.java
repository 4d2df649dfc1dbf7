/*
 * Decides the next step after a product is picked or a QR code is decoded. qrcodeService hooks the
 * decoder so loading is shown and hidden around each decode, and the decoded product is routed by
 * state. gotoNextActivity offers a picked product to registered click interceptors, then to a
 * module WiFi interceptor, and finally routes it by bind type to the BLE, MAC/IMEI or WiFi screens
 * inherited from IndexView. The bind helpers call BindHttpApi.bind and then getBindState,
 * reporting each failure through bindFailed.
 */
package com.dev.bind.ui.activity.index;

import android.app.Activity;
import android.text.TextUtils;

import com.dev.bind.ui.R;
import com.dev.bind.ui.activity.ScanAndBindActivity;
import com.dev.bind.ui.interceptor.OnItemClickInterceptor;
import com.dev.bind.ui.interceptor.OnItemClickInterceptorEx;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.api.http.BindHttpApi;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bind.sdk.QrCodeSDK;
import com.calsalio.bind.sdk.qrcode.callback.OnQrCodeDecodeListener;
import com.calsalio.bind.util.MacAndImeiUtil;
import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.interceptor.DevArgsBean;
import com.calsalio.module.api.interceptor.DevGuideArgsBean;
import com.calsalio.module.api.interceptor.IWiFiInputActivityInterceptor;
import com.calsalio.module.api.service.ProServiceApi;
import com.calsalio.module.bean.BindSucessBean;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.util.Logc;
import com.calsalio.sdk.HService;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;

public class IndexViewService extends IndexView {
    /**
     * The list is static, so interceptors registered once apply to every instance; registration
     * ignores null and duplicates, and gotoNextActivity asks them in registration order.
     */
    private static final List<OnItemClickInterceptorEx> onItemClickInterceptorExList = new ArrayList<>();

    public IndexViewService(Activity act) {
        super(act);
    }


    public static void registerOnItemClickInterceptorEx(OnItemClickInterceptorEx ex) {
        if (ex != null && !onItemClickInterceptorExList.contains(ex)) {
            onItemClickInterceptorExList.add(ex);
        }
    }

    //---------------------二维码服务--------------------------------start
    public void qrcodeService() {
        // Installs the listener on the shared QrCodeSDK instance; it captures this object's
        // activity for loading text and toasts.
        QrCodeSDK.getInstance().setOnQrCodeDecodeListener(new OnQrCodeDecodeListener() {
            @Override
            public void onPreExecute() {
                showLoading(activity.getString(R.string.loading_text));
            }

            @Override
            public void onDecode(int state, DevProductBean data) {
                // Any state other than 0, 1 or 2 falls through without action.
                switch (state) {
                    case 0 : //加载兼容二维码
                        bindForOldQrCode(data);
                        break;
                    case 1 ://MAC或者IMEI
                        bindForMacAndImei(data);
                        break;
                    case 2://扫描二维码跳转的下一个activity
                        gotoNextActivity(data);
                        break;
                }
            }

            @Override
            public void onException(Throwable throwable) {
                // A decode error shows a toast and closes the loading dialog.
                throwable.printStackTrace();
                tips(activity.getString(R.string.qrcode_decode_err));
                hideLoading();
            }

            @Override
            public void onCompleteExecute() {

                hideLoading();
            }
        });
    }
    //---------------------二维码服务-------------------------------end

    //兼容之前的二维码
    private void bindForOldQrCode(DevProductBean devbean) {
        if (devbean == null) return;
        // Copies the product's identity fields into a ModuleBean attached as the bean's data, so
        // ScanAndBindActivity receives them inside the same serialized bean; the current screen
        // then closes.
        ModuleBean<Object, Object> bean = new ModuleBean<Object, Object>();
        bean.setModuleId(devbean.getModuleId());
        bean.setBindType(devbean.getBindType());
        bean.setDevMacAddr(devbean.getDeviceMacAddr());
        bean.setProductId(devbean.getProductId());
        bean.setDevType(devbean.getDeviceTypeId());
        bean.setDevSubType(devbean.getDeviceSubtypeId());
        bean.setImei(devbean.getImei());
        devbean.setData(bean);
        startActivityByDevProBean(ScanAndBindActivity.class,devbean);
        finish();
    }

    //扫码添加mac或者imei设备
    private void bindForMacAndImei(final DevProductBean devbean) {
        String mac  = null,imei = null;
        if(devbean.getDeviceMacAddr() == null){
            imei = devbean.getImei();
        }else{
            mac = devbean.getDeviceMacAddr();
        }
        // The scanned bean is forwarded unchanged to ScanAndBindActivity and the current screen
        // closes.
        startActivityByDevProBean(ScanAndBindActivity.class,devbean);
        finish();
    }

    private void bindForMacAndImei(String content, DevProductBean productBean) {
        if(TextUtils.isEmpty(content)){
            tips(activity.getString(R.string.edit_no_empty));
            return;
        }
        String mMac=null;
        String mImei=null;
        if(productBean==null){
            return;
        }
        boolean isMac = MacAndImeiUtil.isBindTypeMacOrIMEI(productBean.getBindType());
        if(isMac){
            // Input length decides the kind: 12 characters are taken as a MAC, 15 as an IMEI, and
            // anything else shows a hint and stops. For a product whose bind type is not MAC/IMEI,
            // both values stay null.
            if(content.length() == 12){ // mac
                mMac=content;
            }else if(content.length() == 15){ // imei
                mImei=content;
            } else {
                tips(activity.getString(R.string.input_mac_or_imei));
                return;
            }
        }
        showLoading(activity.getString(R.string.regiter_device));
        // The bind response feeds getBindState; a network error reports failure and closes the
        // loading dialog.
        BindHttpApi.getInstance().bind(productBean.getProductId(), mMac, mImei).subscribe(new Action1<ApiResult<BindSucessBean>>() {
            @Override
            public void call(ApiResult<BindSucessBean> beanApiResult) {
                getBindState(beanApiResult);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                bindFailed(throwable.getMessage());
                hideLoading();
            }
        });
    }
    //兼容之前二维码添加设备
    private void bindForOldQrCode1(DevProductBean bean) {
        showLoading(activity.getString(R.string.regiter_device));
        // Binds from the whole bean instead of separate MAC and IMEI values, then continues like
        // the overload above.
        BindHttpApi.getInstance().bind(bean).subscribe(new Action1<ApiResult<BindSucessBean>>() {
            @Override
            public void call(ApiResult<BindSucessBean> beanApiResult) {
                getBindState(beanApiResult);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                bindFailed(throwable.getMessage());
                hideLoading();
            }
        });
    }


    /**
     * A bind counts as accepted only when the result is non-null, its code is 0 and it carries
     * data; each failing case closes the dialog and reports a reason.
     */
    private void getBindState(ApiResult<BindSucessBean> beanApiResult){
        if(beanApiResult == null){
            hideLoading();
            bindFailed("bind return null");
            return;
        }else if(beanApiResult.getCode() != 0){
            hideLoading();
            bindFailed(beanApiResult.getMsg());
            return;
        }else if(beanApiResult.getData() == null){
            bindFailed("bind return data is null");
            hideLoading();
            return;
        }
        // The second request looks up the new device by the id from the bind result and applies
        // the same three checks; the completion callback closes the dialog again.
        BindHttpApi.getInstance().getBindState(beanApiResult.getData().getDeviceId()).subscribe(new Action1<ApiResult<DeviceBean>>() {
                    @Override
                    public void call(ApiResult<DeviceBean> deviceBeanApiResult) {//返回成功
                        hideLoading();
                        if(deviceBeanApiResult == null){
                            bindFailed( "getBindState return null");return;
                        }else if(deviceBeanApiResult.getCode() != 0){
                            bindFailed(  deviceBeanApiResult.getMsg());return;
                        }else if(deviceBeanApiResult.getData() == null){
                            bindFailed( "getBindState return data is null");return;
                        }
                        bindSucess(deviceBeanApiResult.getData());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoading();
                        bindFailed(throwable.getMessage());//返回失败
                    }
                },
                new Action0() {
                    @Override
                    public void call() {
                        hideLoading();
                    }
                });
    }

    // 跳转activity
    public void gotoNextActivity(DevProductBean bean) {
        // Null picks are ignored.
        if (bean == null) {
            return;
        }
        Logc.i("选择的设备：" + bean.toString());
        // The first registered interceptor that returns true consumes the click and stops all
        // later steps.
        for (OnItemClickInterceptorEx OnItemClickEx : onItemClickInterceptorExList) {
            if (OnItemClickEx.onItemClick(bean, activity)) {
                return;
            }
        }
        // A service-registered OnItemClickInterceptor, if any, then gets the same veto.
        OnItemClickInterceptor onItemClick = HService.getInterface(OnItemClickInterceptor.class);
        if (onItemClick != null) {
            boolean isInterceptor = onItemClick.onItemClick(bean);
            if (isInterceptor) {//被拦截
                return;
            }
        }
        int moduleId = bean.getModuleId();
        Object callback = ProServiceApi.getService(bean.getProductId());
        // The WiFi interceptor is the first registered one whose args name this module id.
        IWiFiInputActivityInterceptor interceptorService = getWiFiInterceptor(moduleId);
        if (callback == null) {
            interceptorService = getWiFiInterceptor(moduleId);
        }

        // A matching interceptor can take over the flow, in which case no screen is opened here.
        boolean isInterceptor = deviceSubTypeClickInterceptor(interceptorService, bean, activity);
        if (isInterceptor) {
            return;
        }
        int bindType = bean.getBindType();
        // Bind type 2 goes to the BLE instruction screen. Types 4, 6, 8 and 10 go to the MAC/IMEI
        // screen when isMacAndImei agrees and to WiFi otherwise; for example, type 8 with module
        // 64 fails isMacAndImei and lands on the WiFi page.
        switch (bindType) {
            case 2:
            {
                goWithBle(bean);
                break;
            }
            case 4://mac
            case 6://imei
            case 8://mac/imei
            case 10: {
                if(isMacAndImei(bean)){
                    goWithMacOrImei(bean);
                }else{
                    gotoWiFiInfoActivity(bean, interceptorService);
                }
                break;
            }
            default: {//直接跳转至wifi页面
                gotoWiFiInfoActivity(bean,interceptorService);
                break;
            }
        }
    }

    private IWiFiInputActivityInterceptor getWiFiInterceptor(int moduleId) {
        // Scans every registered interceptor, skipping ones without args; for example, with args
        // for modules 3 and 7, module 7 gets the second interceptor and module 5 gets null.
        List<IWiFiInputActivityInterceptor> interceptors = ModuleApiService.getInstances(IWiFiInputActivityInterceptor.class);
        if (interceptors == null || interceptors.isEmpty()) {
            return null;
        }
        DevGuideArgsBean guideArgs = null;
        for (IWiFiInputActivityInterceptor item : interceptors) {
            guideArgs = item.getArgs();
            if (guideArgs == null) {
                continue;
            }
            if (guideArgs.getModuleId() == moduleId) {

                return item;
            }
        }
        return null;
    }

    private IWiFiInputActivityInterceptor wifiInterceptor = null;

    /**
     * The interceptor is initialised with this product's id, context and bean before its args are
     * read. The click is taken over when the args' bind type is 1 or their product id set contains
     * this product; null data, a null interceptor or null args mean no takeover.
     */
    private boolean deviceSubTypeClickInterceptor(IWiFiInputActivityInterceptor interceptor, DevProductBean data, Activity activity) {
        if (data != null && interceptor != null) {
            DevArgsBean argsBean = new DevArgsBean(data.getProductId());
            argsBean.setContext(activity);
            argsBean.setDeviceBean(data);
            interceptor.init(argsBean);
            DevGuideArgsBean args = interceptor.getArgs();
            if (args != null) {
                if (args.getBindType() == 1) {//特例
                    return true;
                }
                if (args.containProductId(data.getProductId())) {//非特例
                    return true;
                }

            }
        }
        return false;
    }
}
