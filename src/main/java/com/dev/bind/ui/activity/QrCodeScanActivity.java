/*
 * Runs a camera QR scanner on top of CaptureActivity and hands each decoded code to a
 * caller-supplied listener. startQrScan stores the listener, the error callback, the camera choice
 * and the finish flags in static fields before launching, so each instance reads whatever the
 * latest call set. onResultCallback asks the listener, shows a retry dialog when the listener
 * rejects a code, and decides from the flags whether to close. onStart probes the camera and
 * reports failures; on MIUI it also offers a jump to the permission editor. initUI pulls the
 * parent's CaptureHelper so continuous scanning and retry can drive it.
 */
package com.dev.bind.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;

import com.dev.bind.ui.R;
import com.dev.bind.ui.activity.qr.OnQrScanListener;
import com.dev.bind.ui.activity.qr.OnScanErrorCallback;
import com.dev.bind.ui.util.CustomSettings;
import com.dev.bind.ui.util.MiuiUtils;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.log.Logc;
import com.calsalio.qrcodelib.CaptureActivity;
import com.calsalio.qrcodelib.CaptureHelper;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

import java.lang.reflect.Field;

/***
 *
 * 扫码进行设备绑定控制器
 * */

public class QrCodeScanActivity extends CaptureActivity {
    /**
     * Set only by startQrScan. Being static, these are shared by every instance, so a later launch
     * overwrites what an open scanner uses.
     */
    protected static OnQrScanListener onQrScanResult;
    protected static OnScanErrorCallback onQrerrorCallback;
    /**
     * 0 or -1 makes isCameraCanUse open the default camera; any other value makes it probe
     * front-facing cameras.
     */
    protected static int mCameraId = 0;
    CommonDialog myDialog;
    private CaptureHelper captureHelper;
    public static boolean iszxing = false;

    /**
     * 为true时只在扫码结果回调成功后才finish，默认为false
     */
    protected static boolean finishOnlyOnListenerSuccess = false;
    /**
     * When true, any result closes the scanner even if the listener rejected it; it is ignored
     * while finishOnlyOnListenerSuccess is true.
     */
    protected static boolean isScanOverAndFinish = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CustomSettings.isTransparentQrCodeScanActivityStatusBar()) {
            ScreenUtils.initStatusBarColorTransparent1(this, false);
        }

    }

    /**
     * 扫码
     *
     * @param context
     * @param listen  扫码结果回调
     */
    public static void startQrScan(Context context, OnQrScanListener listen) {
        // The overloads fill in defaults and lead to the seven-argument form: no error callback,
        // camera 0, isFinish true, isZxing false and finishOnlyOnListenerSuccess false, unless a
        // caller passes them.
        startQrScan(context, listen, 0);
    }

    public static void startQrScan(Context context, OnQrScanListener listen, int camerId) {
        startQrScan(context, listen, null, camerId);
    }


    public static void startQrScan(Context context, OnQrScanListener listen, OnScanErrorCallback errorCallback,
                                   int camerId) {
        startQrScan(context, listen, errorCallback, camerId, true);
    }

    public static void startQrScan(Context context, OnQrScanListener listen, boolean isFinish) {
        startQrScan(context, listen, 0, isFinish);
    }

    public static void startQrScan(Context context, OnQrScanListener listen, boolean isFinish, boolean isZxing) {
        startQrScan(context, listen, null, 0, isFinish, isZxing);
    }

    public static void startQrScan(Context context, OnQrScanListener listen, int camerId, boolean isFinish) {
        startQrScan(context, listen, null, camerId, isFinish);
    }


    public static void startQrScan(Context context, OnQrScanListener listen, OnScanErrorCallback errorCallback,
                                   int camerId, boolean isFinish) {
        startQrScan(context, listen, errorCallback, camerId, isFinish, false);
    }

    public static void startQrScan(Context context, OnQrScanListener listen, OnScanErrorCallback errorCallback,
                                   int camerId, boolean isFinish, boolean isZxing) {
        startQrScan(context, listen, errorCallback, camerId, isFinish, isZxing, false);
    }

    public static void startQrScan(Context context, OnQrScanListener listen, OnScanErrorCallback errorCallback,
                                   int camerId, boolean isFinish, boolean isZxing, boolean _finishOnlyOnListenerSuccess) {
        // The Intent carries no extras; the started instance reads its options from these statics.
        QrCodeScanActivity.iszxing = isZxing;
        onQrScanResult = listen;
        isScanOverAndFinish = isFinish;
        onQrerrorCallback = errorCallback;
        Intent intent = new Intent(context, QrCodeScanActivity.class);
        mCameraId = camerId;
        finishOnlyOnListenerSuccess = _finishOnlyOnListenerSuccess;
        context.startActivity(intent);
    }

    /**
     * 扫码回调
     *
     * @param qrcode
     * @return
     */

    @Override
    public boolean onResultCallback(String qrcode) {
        Logc.e("qrcode:" + qrcode + ", finishOnlyOnListenerSuccess=" + finishOnlyOnListenerSuccess);
        // While the retry dialog is showing, further results are ignored and false is returned
        // without calling super.
        if (myDialog != null && myDialog.isShowing()) {
            return false;
        }
        // With no listener, the code counts as accepted.
        boolean isSucess = true;
        if (onQrScanResult != null) {
            isSucess = onQrScanResult.onQrResult(qrcode);
            if (!isSucess) {
                showQrScanError();
            }
        }

        // The decoded text is also set as the activity result under the "qrcode" extra with
        // RESULT_OK; a null code sets no result.
        if (qrcode != null) {
            Intent intent = new Intent();
            intent.putExtra("qrcode", qrcode);
            setResult(RESULT_OK, intent);
        }
        Logc.d("finishOnlyOnListenerSuccess=" + finishOnlyOnListenerSuccess + ", isSucess=" + isSucess + ", isScanOverAndFinish=" + isScanOverAndFinish);
        // For example, from MainBindActivity (isScanOverAndFinish false, continuous mode off), a
        // rejected code gives false || false and the scanner stays open with the retry dialog,
        // while an accepted code closes it. With the two-argument overload, isScanOverAndFinish is
        // true, so every result closes. In continuous mode, only an accepted code closes.
        if(finishOnlyOnListenerSuccess ? isSucess : (isScanOverAndFinish || isSucess)) {
            closeActivity();
        }
        return super.onResultCallback(qrcode);
    }

    @Override
    public void initUI() {
        super.initUI();
        try {
            /*通过反射获取父类的mCaptureHelper*/
            Class<?> clazz = getClass().getSuperclass();
            // The helper is private in the parent, so it is read by reflection under the name
            // mCaptureHelper. Any failure is only printed and leaves captureHelper unset.
            Field mCaptureHelper = clazz.getDeclaredField("mCaptureHelper");
            mCaptureHelper.setAccessible(true);
            CaptureHelper h = captureHelper = (CaptureHelper)mCaptureHelper.get(this);

            /*支持连续扫描*/
            if(finishOnlyOnListenerSuccess) {
                Logc.d("Set continuous scan to true");
                // Continuous mode keeps decoding after a result, so the scanner stays usable until
                // an accepted code closes it.
                h.continuousScan(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The return value is unused here; the probe only triggers error reporting and, on MIUI,
        // the permission dialog.
        isCameraCanUse();
    }

    /**
     * Opens a camera and round-trips its parameters as a usability probe, then releases it so the
     * capture code can open it. Returns false on any failure and reports it to onQrerrorCallback.
     */
    public boolean isCameraCanUse() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            if (mCameraId == 0 || mCameraId == -1) {
                mCamera = Camera.open();
            } else {
                Camera.CameraInfo info = new Camera.CameraInfo();
                int numCameras = Camera.getNumberOfCameras();
                // Each front-facing camera is opened in turn; an open failure is reported, but the
                // loop goes on.
                for (int i = 0; i < numCameras; i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        try {
                            mCamera = Camera.open(i);
                        } catch (RuntimeException e) {
                            canUse = false;
                            if (onQrerrorCallback != null) {
                                onQrerrorCallback.onScanError(e);
                            }
                        }
                    }
                }
            }

            // If no camera was opened, for example when no front camera exists, this call throws
            // and the catch below marks the camera unusable.
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
            // On MIUI, the dialog's settings button opens that system's permission editor.
            if (MiuiUtils.isMIUI()) {
                showPermissionDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MiuiUtils.jumpToPermissionsEditorActivity(QrCodeScanActivity.this);
                    }
                });
            }
            if (onQrerrorCallback != null) {
                onQrerrorCallback.onScanError(e);
            }
        }
        if (mCamera != null) {
            mCamera.release();
        }
        return canUse;
    }

    /**
     * 权限不足弹窗
     */
    public void showPermissionDialog(DialogInterface.OnClickListener onClickListener) {
        // Not cancelable: only Quit, which just dismisses, or Settings, which runs the caller's
        // listener, closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.common_basic_help);
        builder.setMessage(R.string.common_basic_string_help_text);

        // 拒绝, 关闭弹窗
        builder.setNegativeButton(R.string.common_basic_quit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.common_basic_settings, onClickListener);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 扫码重试弹窗
     */
    protected void showQrScanError() {
        // Cancel closes the scanner; confirm retries only when continuous mode is off.
        String title = getString(R.string.re_scan_title);
        String msg = getString(R.string.re_qr_scan_msg);
        showQrScanError(title, msg, new BaseAbstractDialog.CommonDialogCallBack() {
            @Override
            public void onCancelClick() {
                closeActivity();
            }

            @Override
            public void onConfirmClick(String... strings) {
                if(!finishOnlyOnListenerSuccess) {
                    // Retry re-runs the camera probe and, since scanning rested after the refused
                    // code, scans again. In continuous mode scanning never stopped, so nothing is
                    // restarted.
                    captureHelper.onPause();
                    onStart();
                    captureHelper.onResume();
                }
            }
        });
    }

    protected void showQrScanError(String title, String msg, BaseAbstractDialog.CommonDialogCallBack call) {
        // The dialog is built once and reused, so the title, message and callback from the first
        // call stay for later calls.
        if (myDialog == null) {
            myDialog = new CommonDialog.Builder(this)
                    .setDialogType(CommonDialog.DialogType.TitleWithMes)
                    .setMessageGravity(Gravity.CENTER)
                    .setTitle(title)
                    .setCancleText(getString(R.string.cancel))
                    .setConfirmText(getString(R.string.re_scan_qr))
                    .setCommonDialogCallBack(call)
                    .setMessage(msg)
                    .create();
        }

        if (!isFinishing()) {
            myDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window doesn't outlive the activity.
        if (null != myDialog) {
            myDialog.dismiss();
        }
        super.onDestroy();
    }
}
