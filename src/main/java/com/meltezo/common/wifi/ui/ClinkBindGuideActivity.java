/*
 * Guide screen of the bind flow. It loads a device guide page into a WebView and collects a QR
 * code, either typed in or scanned, and hands it back to the smartlink flow. Both the device bean
 * used for the guide URL and the callback that receives the code are static fields on
 * SmartlinkInterceptor, so they must be set before this screen runs. Scanning asks for permissions
 * first and only fills the edit text. The user still confirms with onStartBind, which wraps the
 * code in a DeviceTempBean, passes it to the callback and closes the screen.
 */
package com.meltezo.common.wifi.ui;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.meltezo.common.R;
import com.meltezo.common.base.DeviceTempBean;
import com.meltezo.common.base.util.WebViewUtil;
import com.meltezo.common.base.view.ClearEditText;
import com.meltezo.common.ui.ClinkBaseBindActivity;
import com.meltezo.common.wifi.interceptor.SmartlinkInterceptor;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.log.Logc;
import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.callback.IHeTHttpApi;
import com.calsalio.module.api.callback.IHttpCallback;
import com.calsalio.module.api.permission.IPermissionApi;
import com.calsalio.module.api.permission.OnPermissionListener;
import com.calsalio.module.api.qr.IQrScanApi;
import com.calsalio.module.api.qr.OnQrScanApiListener;

/**
 * 绑定广播，扫码等流程中的设备引导页
 */
public class ClinkBindGuideActivity extends ClinkBaseBindActivity {
    private static final String TAG = "ClinkBindGuideActivity";
    private Button bindNext;
    private WebView webview;
    private ClearEditText clearEditText;

    @Override
    public int getLayoutId() {
        return R.layout.clink_bind_guide_activity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The button is enabled again each time the screen becomes visible.
        bindNext.setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    protected void initUI() {
        setTopTitle(getResources().getString(R.string.add_device));

        bindNext = (Button) findViewById(R.id.bind_next);
        getIntent().getExtras();
        webview = (WebView) findViewById(R.id.bind_webview);

        clearEditText = (ClearEditText) findViewById(R.id.ct_activity_bind_qrcode);

        clearEditText.setmShowClearIcon(true);
        ImageView ivScan = (ImageView) findViewById(R.id.iv_scan);

        // Tapping the scan icon starts the permission and scan flow in gotoScan.
        ivScan.setOnClickListener(view -> gotoScan());

        initWebView();
    }

    private void initWebView() {
        WebViewUtil.initWebView(this, webview);
    }

    @Override
    protected void initData() {

        // Without the device bean no guide URL is requested, and the WebView stays blank.
        if (SmartlinkInterceptor.tortanexDeviceBean == null) {
            Logc.e(TAG, "initData: device object is null");
            return;
        }
        IHeTHttpApi httpApi = ModuleApiService.getInstance(IHeTHttpApi.class);
        httpApi.getDevGuideUrl(SmartlinkInterceptor.tortanexDeviceBean, new IHttpCallback() {
            @Override
            public void onResponse(Object response) {
                // The callback's response is cast to String and loaded as the guide page URL.
                String url = (String) response;
                Logc.i("getDevGuideUrl: url = " + url);
                webview.loadUrl(url);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onFailed(int i, Throwable throwable) {
                // Failure is only logged, so the guide page stays empty while input and scanning
                // still work.
                Logc.e(TAG, "onFailed: i = " + i + throwable);
            }
        });

    }

    public void onStartBind(View view) {

        String qrCode = clearEditText.getText().toString();
        // An empty field shows a hint and never reaches the interceptor callback.
        if (TextUtils.isEmpty(qrCode)) {
            ToastUtil.showShortToast(this, getString(R.string.clink_qr_empty_hint));
            return;
        }
        DeviceTempBean tempBean = new DeviceTempBean();
        tempBean.qrCode = qrCode;
        // The raw text, a full URL or a bare code, is passed on unchanged.
        SmartlinkInterceptor.interceptorCallback.onResultCallback(tempBean);
        // The screen is closed after the result has been passed on.
        closeActivity();
    }

    private void gotoScan() {
        final IPermissionApi permissionApi = ModuleApiService.getInstance(IPermissionApi.class);
        // Both services are checked before permissions are requested, so a missing one fails at
        // once with a toast and no prompt.
        if (permissionApi == null) {
            Logc.d(TAG, "permissionApi is null");
            ToastUtil.showShortToast(ClinkBindGuideActivity.this, "二维码扫描初始化失败, error:permissionApi is null");
            return;
        }
        final IQrScanApi qrScanApi = ModuleApiService.getInstance(IQrScanApi.class);
        if (qrScanApi == null) {
            Logc.d(TAG, "qrScanApi is null");
            ToastUtil.showShortToast(ClinkBindGuideActivity.this, "二维码扫描初始化失败, error:qrScanApi is null");
            return;
        }
        permissionApi.requestPermissions(this, new OnPermissionListener() {
            @Override
            public void onSucess(boolean isAllGranted) {
                // Scanning starts only when every requested permission is granted; a partial grant
                // shows the refusal toast.
                if (isAllGranted) {
                    qrScanApi.startQrScanByZxing(ClinkBindGuideActivity.this, new OnQrScanApiListener() {
                        @Override
                        public void onQrScanResult(String result) {
                            if (!TextUtils.isEmpty(result)) {
                                // The scanned text only fills the field, so the user can check it
                                // before starting the bind.
                                clearEditText.setText(result);
                            } else {
                                Logc.d(TAG, "二维码扫描结果为空");
                                ToastUtil.showShortToast(ClinkBindGuideActivity.this, "二维码扫描结果为空");
                            }
                        }

                        @Override
                        public void onScanQRCodeOpenCameraError(Throwable throwable) {
                            // A null throwable leaves the message empty instead of calling
                            // getMessage on null.
                            String throwableMes = "";
                            if (throwable != null) {
                                throwableMes = throwable.getMessage();
                            }

                            Logc.d(TAG, "Scan QRCode, Open Camera Error:" + throwableMes);
                            ToastUtil.showShortToast(ClinkBindGuideActivity.this, "Scan QRCode, Open Camera Error:" + throwableMes);
                        }
                    });
                } else {
                    Logc.d(TAG, "QR SCAN PERMISSION REFUSE ERROR");
                    ToastUtil.showShortToast(ClinkBindGuideActivity.this, "QR SCAN PERMISSION REFUSE ERROR");
                }
            }

            @Override
            public void onFailed(Throwable e) {
                // Same null guard as the camera error, for permission request failures.
                String throwableMes = "";
                if (e != null) {
                    throwableMes = e.getMessage();
                }

                Logc.d(TAG, "QR requestPermissions onFailed:" + throwableMes);
                ToastUtil.showShortToast(ClinkBindGuideActivity.this, "QR requestPermissions onFailed:" + throwableMes);
            }
        }, permissions);
    }
}
