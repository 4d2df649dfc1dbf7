/*
 * Runs the camera QR scanner pane and turns a captured code into the next binding step. Each
 * capture from CodeScanView goes to handleQRCodeSuccess, which pauses scanning. A MAC, an IMEI or
 * a code the product's IDirectCalback accepts moves on to ScanAndBindActivity; any other code is
 * handed to QrCodeSDK. An empty or undecodable code raises a dialog that either resumes scanning
 * or closes the activity. The host activity drives the lifecycle: onStart and onResume probe the
 * camera before resuming, and onStop, onPause and onDestroy forward to the scanner. A flashlight
 * toggle and a host-supplied input button sit over the scanner.
 */
package com.dev.bind.ui.activity.macimei;

import android.content.DialogInterface;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.bind.ui.R;
import com.dev.bind.ui.activity.ScanAndBindActivity;
import com.dev.bind.ui.activity.index.IndexViewService;
import com.dev.bind.ui.base.BaseBindActivity;
import com.dev.bind.ui.util.MiuiUtils;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bind.sdk.QrCodeSDK;
import com.calsalio.bind.util.MacAndImeiUtil;
import com.calsalio.log.Logc;
import com.calsalio.module.api.service.ProServiceApi;
import com.calsalio.module.api.service.impl.IDirectCalback;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.qrcodelib.CodeScanView;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

public class QrCodeScanView {

    private BaseBindActivity activity;
    private ImageView _zbar_light, _zbar_input;
    private View.OnClickListener onInputClickListener;
    private CodeScanView mQRCodeView;
    private TextView qr_text_id;
    private View view;

    private final  DevProductBean<Object> productBean;

    /**
     * Starts false, so the first tap on the light button turns the flashlight on.
     */
    private boolean isLightOn;

    private final IndexViewService viewService;

    private IDirectCalback directCalback;
    private final static int FRONT = 1;
    private final static int BACK = 2;
    /**
     * A value of 0 or -1 makes isCameraCanUse probe the default camera; any other value makes it
     * probe front-facing cameras.
     */
    private static int mCameraId = 0;

    public QrCodeScanView(BaseBindActivity activity, DevProductBean productBean) {
        this.activity = activity;
        this.productBean = productBean;
        viewService = new IndexViewService(activity);
        if (productBean != null)
            directCalback = (IDirectCalback) ProServiceApi.getService(productBean.getProductId());
        initView();
    }

    private void initView() {

        view = activity.findViewById(R.id.qr_id);
        _zbar_light = (ImageView) activity.findViewById(R.id._zbar_light);
        _zbar_input = (ImageView) activity.findViewById(R.id._zbar_input);
        mQRCodeView = (CodeScanView) activity.findViewById(R.id.scan_view);
        qr_text_id = (TextView) activity.findViewById(R.id.qr_text_id);
        mQRCodeView.setCaptureInterf(this::handleQRCodeSuccess);

        _zbar_light.setOnClickListener(this::onLightClick);

        // The field is read at click time, so setOnInputClickListener may be called after
        // construction; until then taps do nothing.
        _zbar_input.setOnClickListener(v -> {
            if (onInputClickListener != null) {
                onInputClickListener.onClick(v);
            }
        });

    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }

    public boolean isHide() {
        return view.getVisibility() == View.GONE;
    }

    public void setOnInputClickListener(View.OnClickListener onInputClickListener) {
        this.onInputClickListener = onInputClickListener;
    }

    public void onLightClick(View view) {
        if (isLightOn) {
            view.setBackgroundResource(R.mipmap.zbar_light_nor);
            view.setSelected(false);
            mQRCodeView.closeFlashlight();
            qr_text_id.setText(R.string.open_light_text);
        } else {
            view.setBackgroundResource(R.mipmap.zbar_light_sel);
            view.setSelected(true);
            mQRCodeView.openFlashlight();
            qr_text_id.setText(R.string.close_light_text);
        }
        isLightOn = !isLightOn;

    }

    /**
     * 处理二维码
     */
    public void handleQRCodeSuccess(String qrcode) {

        Logc.e("qrcode:" + qrcode);
        // Scanning stops here and restarts only through onStart or onResume, so one code is
        // handled at a time.
        mQRCodeView.onPause();
        if (!TextUtils.isEmpty(qrcode)) {
            boolean interceprot = false;
            if (directCalback != null) {
                interceprot = directCalback.onDirectInterceptor(qrcode);

                // The accepted code is stored as the IMEI before the branch below, so
                // processMacAndImeiDevice carries it into the ModuleBean whatever its length.
                if (interceprot) {
                    productBean.setImei(qrcode);
                }
            }

            if (MacAndImeiUtil.isMacAndImeiStr(qrcode) || interceprot) {//判断是否为mac或者imei
                processMacAndImeiDevice(qrcode);

            } else {
                viewService.qrcodeService();
                final boolean issuce = QrCodeSDK.getInstance().onQrDecode(qrcode);
                // A failed decode offers a rescan: confirm resumes the scanner if the camera probe
                // passes, and cancel closes the activity.
                if (!issuce) {
                    show(activity.getString(R.string.re_scan_title), activity.getString(R.string.re_qr_scan_msg), new BaseAbstractDialog.CommonDialogCallBack() {
                        @Override
                        public void onConfirmClick(String... params) {
                            onStart();
                        }

                        @Override
                        public void onCancelClick() {
                            activity.finish();
                        }
                    });
                }
            }

        } else {
            show(activity.getString(R.string.re_scan_title), activity.getString(R.string.re_qr_scan_msg), new BaseAbstractDialog.CommonDialogCallBack() {
                @Override
                public void onConfirmClick(String... params) {
                    onStart();
                }

                @Override
                public void onCancelClick() {
                    activity.finish();
                }
            });
        }
    }


    private void processMacAndImeiDevice(String qrcode) {
        // 12 characters are stored as the MAC and 15 as the IMEI. The ModuleBean then copies
        // module id, bind type, MAC, product id and IMEI from productBean and becomes its data.
        if (qrcode.length() == 12) {
            productBean.setDeviceMacAddr(qrcode);
        }
        if (qrcode.length() == 15) {
            productBean.setImei(qrcode);
        }
        ModuleBean<?,?> moduleBean = new ModuleBean<>();
        moduleBean.setModuleId(productBean.getModuleId());
        moduleBean.setBindType(productBean.getBindType());
        moduleBean.setDevMacAddr(productBean.getDeviceMacAddr());
        moduleBean.setProductId(productBean.getProductId());
        moduleBean.setImei(productBean.getImei());
        productBean.setData(moduleBean);
        activity.startActivityByDevProBean(ScanAndBindActivity.class, productBean);
        activity.finish();
    }

    protected void show(String title, String msg, BaseAbstractDialog.CommonDialogCallBack call) {

        // The confirm button is labelled as a rescan and triggers onConfirmClick; cancel triggers
        // onCancelClick.
        CommonDialog myDialog = new CommonDialog.Builder(activity)
                .setDialogType(CommonDialog.DialogType.TitleWithMes)
                .setMessageGravity(Gravity.CENTER)
                .setTitle(title)
                .setCancleText(activity.getString(R.string.cancel))
                .setConfirmText(activity.getString(R.string.re_scan_qr))
                .setCommonDialogCallBack(call)
                .setMessage(msg)
                .create();
        myDialog.show();
    }

    public void onStart() {
        // Resumes only if the probe passes, so a blocked camera leaves scanning paused.
        if (isCameraCanUse()) mQRCodeView.onResume();
    }

    public void onStop() {
        mQRCodeView.onPause();
    }

    public void onDestroy() {
        mQRCodeView.onDestroy();
    }

    /**
     * Probes the camera by opening it and writing back its own parameters, and any exception marks
     * it unusable. That includes the case where Camera.open returns null because there is no back
     * camera, since getParameters then throws. On MIUI a failure also shows a dialog that leads to
     * the system permission editor. The camera is released before returning so the scanner can
     * open it.
     */
    public boolean isCameraCanUse() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            if (mCameraId == 0 || mCameraId == -1) {
                mCamera = Camera.open();
            } else {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                int numCameras = Camera.getNumberOfCameras();
                for (int i = 0; i < numCameras; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        try {
                            mCamera = Camera.open(i);
                        } catch (RuntimeException e) {
                            canUse = false;
                        }
                    }
                }
            }
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
            if (MiuiUtils.isMIUI()) {
                activity.showPermissionDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MiuiUtils.jumpToPermissionsEditorActivity(activity);
                    }
                });
            }
        }
        if (mCamera != null) {
            mCamera.release();
        }
        return canUse;
    }

    /**
     * Runs the same probe as onStart, but logs an error when the camera cannot be used.
     */
    public void onResume() {
        if (isCameraCanUse())
            mQRCodeView.onResume();
        else
            Logc.e("ERROR! Camera UNAVAILABLE!");
    }

    public void onPause() {
        mQRCodeView.onPause();
    }
}
