/*
 * Lets the user type or scan a device identifier, checks its length, and returns it to the
 * interceptor that opened the page. `initUI` looks up the product's bind type through `ClinkSDK`,
 * and that type decides both the hint text and how `bind` reads the input. `bind` fills a
 * `DeviceTempBean` with a MAC, IMEI or SN. It then lets an optional per-product hook adjust the
 * bean and sends it through the static callback of `GSMBaseInterceptor` for module 159, or of
 * `DirectBaseInterceptor` otherwise, before finishing. `gotoScan` asks for permissions, then
 * starts a ZXing scan whose text fills the input field for `bind` to check.
 */
package com.meltezo.common.direct.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.common.ClinkSDK;
import com.meltezo.common.R;
import com.meltezo.common.base.ClinkDirectGSMBindTypeBean;
import com.meltezo.common.base.DeviceTempBean;
import com.meltezo.common.base.ProductData;
import com.meltezo.common.base.view.ClearEditText;
import com.meltezo.common.direct.interceptor.DirectBaseInterceptor;
import com.meltezo.common.gsm.interceptor.GSMBaseInterceptor;
import com.meltezo.common.ui.ClinkBaseBindActivity;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.log.Logc;
import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.interceptor.DevArgsBean;
import com.calsalio.module.api.permission.IPermissionApi;
import com.calsalio.module.api.permission.OnPermissionListener;
import com.calsalio.module.api.qr.IQrScanApi;
import com.calsalio.module.api.qr.OnQrScanApiListener;

import java.util.HashMap;
import java.util.Map;

public class BindMacImeiActivity extends ClinkBaseBindActivity {
    private static final String TAG = BindMacImeiActivity.class.getSimpleName();
    private ClearEditText clearEditText;
    /**
     * Only `bind` assigns these three, and only once the input has passed its length check.
     */
    private String mac;
    private String imei;
    private String sn;
    /**
     * Stays 0 when the SDK has no bind-type bean for the product. 0 and any value other than 1, 2
     * or 3 all use the combined length rules in `bind`.
     */
    private int bindType = 0;
    private ClinkDirectGSMBindTypeBean bindTypeBean;
    /**
     * Static, so hooks registered before the activity opens stay shared by every instance. Keys
     * are product ids, and registering the same id again replaces the earlier hook.
     */
    private static final Map<Integer,InputSnHook> inputSnHookMap = new HashMap<>();

    public interface InputSnHook{
        /**
         * Runs after validation and before the bean is sent back. It may change the bean's fields
         * in place.
         */
        void customizeSn(DevArgsBean devArgsBean,DeviceTempBean deviceTempBean);
    }

    public static void registerInputSnHook(int productId,InputSnHook inputSnHook){
        inputSnHookMap.put(productId,inputSnHook);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_clink_bind_mac_imei;
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    protected void initUI() {
        // The bind type is looked up by the product id carried in `clinkTempDeviceBean`.
        bindTypeBean = ClinkSDK.getInstance().getClinkDirectGSMBindTypeBean(clinkTempDeviceBean.productId);
        if(bindTypeBean!=null){
            bindType = bindTypeBean.getBindType();
        }
        setLeftClick(v -> closeActivity());
        ScreenUtils.initStatusBarColorTransparent(this);
        tophead.setTitle(R.string.macimei_title);
        clearEditText = findViewById(R.id.ct_activity_bind_macorimei);
        ImageView ivScan = findViewById(R.id.iv_scan);
        ivScan.setOnClickListener(v -> gotoScan());
        clearEditText.setmShowClearIcon(true);
        TextView tips = findViewById(R.id.tv_bind_tips);
        // The hint matches the length rule `bind` will apply. Type 1 expects 12 characters, type 2
        // expects 15, type 3 expects at least 6, and any other value accepts all three.
        if(bindType == 1){
            tips.setText(R.string.qr_text_mac);
        }else if(bindType == 2){
            tips.setText(R.string.qr_text_imei);
        }else if(bindType == 3){
            tips.setText(R.string.qr_text_sn);
        }else{
            tips.setText(R.string.qr_text3);
        }
    }

    @Override
    protected void initData() {

    }

    public void bind(View v) {
        // The input is trimmed, so surrounding spaces do not count toward the length checks below.
        String inputStr = clearEditText.getText().toString().trim();
        if (TextUtils.isEmpty(inputStr)) {
            tips(getResources().getString(R.string.bind_macimei_tips1));
            return;
        }
        if(bindType == 1) {
            if (inputStr.length() != 12) {
                tips(getResources().getString(R.string.bind_macimei_tips_mac));
                return;
            } else {
                mac = inputStr;
            }
        }else if(bindType == 2){
            if(inputStr.length() != 15){
                tips(getResources().getString(R.string.bind_macimei_tips_imei));
                return;
            } else {
                imei = inputStr;
            }
        }else if(bindType == 3){
            if(inputStr.length() < 6){
                tips(getResources().getString(R.string.bind_macimei_tips_sn));
                return;
            } else {
                sn = inputStr;
            }
        }else{
            // Without a fixed type the length picks the field. For example, "AABBCCDDEEFF" has 12
            // characters and becomes the MAC, 15 characters become the IMEI, any other length of 6
            // or more becomes the SN, and anything shorter shows a tip.
            if (inputStr.length() == 12) {
                mac = inputStr;
            } else if(inputStr.length() == 15) {
                imei = inputStr;
            } else if(inputStr.length() >= 6) {
                sn = inputStr;
            } else{
                tips(getResources().getString(R.string.bind_macimei_tips2));
                return;
            }
        }
        // Each path that reaches this point has assigned one of mac, imei or sn. The other two
        // keep whatever values the fields held.
        DeviceTempBean deviceTempBean = new DeviceTempBean();
        deviceTempBean.mac=mac;
        deviceTempBean.imei=imei;
        deviceTempBean.sn=sn;

        //额外处理sn
        DevArgsBean devArgsBean = ProductData.getInstance().getArgsBean();
        if(devArgsBean!=null){
            InputSnHook inputSnHook = inputSnHookMap.get(devArgsBean.getProductId());
            if(inputSnHook!=null){
                inputSnHook.customizeSn(devArgsBean,deviceTempBean);
            }
        }

        // Module 159 answers through the GSM interceptor's static callback and every other id
        // through the direct one. The chosen interceptor must already have stored its callback in
        // `onInterceptor`.
        if (clinkTempDeviceBean.moduleId==159) {
            GSMBaseInterceptor.wiFiInputActivityInterceptor.onResultCallback(deviceTempBean);
        }else{
            DirectBaseInterceptor.wiFiInputActivityInterceptor.onResultCallback(deviceTempBean);
        }
        // Finishing after the callback returns the flow to whatever the callback started.
        finish();
    }

    /**
     * The permission and QR-scan APIs come from `ModuleApiService`. If either is unavailable, a
     * toast is shown and nothing is requested.
     */
    private void gotoScan() {
        final IPermissionApi permissionApi = ModuleApiService.getInstance(IPermissionApi.class);
        if (permissionApi == null) {
            Logc.d(TAG, "permissionApi is null");
            ToastUtil.showShortToast(this, "二维码扫描初始化失败, error:permissionApi is null");
            return;
        }
        final IQrScanApi qrScanApi = ModuleApiService.getInstance(IQrScanApi.class);
        if (qrScanApi == null) {
            Logc.d(TAG, "qrScanApi is null");
            ToastUtil.showShortToast(this, "二维码扫描初始化失败, error:qrScanApi is null");
            return;
        }
        permissionApi.requestPermissions(this, new OnPermissionListener() {
            @Override
            public void onSucess(boolean sucess) {
                if (sucess) {
                    qrScanApi.startQrScanByZxing(BindMacImeiActivity.this, new OnQrScanApiListener() {
                        @Override
                        public void onQrScanResult(String content) {
                            // A non-empty scan only fills the field; its length is checked when
                            // `bind` runs. An empty result leaves the current text as it was.
                            if (!TextUtils.isEmpty(content)) {
                                clearEditText.setText(content);
                            } else {
                                Logc.d(TAG, "二维码扫描结果为空");
                                ToastUtil.showShortToast(BindMacImeiActivity.this, "二维码扫描结果为空");
                            }
                        }

                        @Override
                        public void onScanQRCodeOpenCameraError(Throwable throwable) {
                            // A null throwable gives an empty message, so the log and toast still
                            // show.
                            final String throwableMes = throwable != null ? throwable.getMessage() : "";
                            Logc.d(TAG, "Scan QRCode, Open Camera Error:" + throwableMes);
                            ToastUtil.showShortToast(BindMacImeiActivity.this, "Scan QRCode, Open Camera Error:" + throwableMes);
                        }
                    });
                } else {
                    Logc.d(TAG, "QR SCAN PERMISSION REFUSE ERROR");
                    ToastUtil.showShortToast(BindMacImeiActivity.this, "QR SCAN PERMISSION REFUSE ERROR");
                }

            }

            @Override
            public void onFailed(Throwable throwable) {
                final String throwableMes = throwable != null ? throwable.getMessage() : "";
                Logc.d(TAG, "QR requestPermissions onFailed:" + throwableMes);
                ToastUtil.showShortToast(BindMacImeiActivity.this, "QR requestPermissions onFailed:" + throwableMes);
            }
        }, permissions);
    }
}
