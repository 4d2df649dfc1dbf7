/*
 * Places a code scanner inside a FrameLayout. It inflates a layout holding a SurfaceView and a
 * ViewfinderView, hands both to a CaptureHelper and starts it. Decoded text comes back through
 * onResultCallback, which vibrates and passes the text to the CaptureInterf listener. The host's
 * onResume, onPause and onDestroy calls are forwarded to the helper, while onCreate already runs
 * during construction.
 */
package com.calsalio.qrcodelib;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.calsalio.qrcodelib.camera.CameraConfigurationUtils;
import com.calsalio.qrcodelib.camera.CameraManager;

public class CodeScanView extends FrameLayout implements OnCaptureCallback {
    /**
     * Vibration length in milliseconds for each decoded result.
     */
    private static final long VIBRATE_DURATION = 200L;
    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    private Activity activity;
    private CaptureHelper mCaptureHelper;
    private CaptureInterf captureInterf;


    public CodeScanView(Context context) {
        super(context);
        initView(context);
    }

    public CodeScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 监听扫描结果
     *
     * @param captureInterf
     */
    public void setCaptureInterf(CaptureInterf captureInterf) {
        // Without a listener, results still trigger the vibration but go nowhere.
        this.captureInterf = captureInterf;
    }

    private void initView(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
        View.inflate(context, R.layout.view_qrcode, this);
        surfaceView = findViewById(R.id.surfaceView);
        viewfinderView = findViewById(R.id.viewfinderView);
        mCaptureHelper = new CaptureHelper(activity, surfaceView, viewfinderView);
        mCaptureHelper.setOnCaptureCallback(this);
        onCreate();
    }

    public CameraManager getCameraManager() {
        if (mCaptureHelper != null) {
            return mCaptureHelper.getCameraManager();
        }
        return null;
    }

    /**
     * 开关闪光灯
     *
     * @param open
     */
    public void toggleFlashLight(boolean open) {
        // Does nothing unless the manager, the opened camera and its Camera object all exist.
        if (getCameraManager() != null && getCameraManager().getOpenCamera() != null &&
                getCameraManager().getOpenCamera().getCamera() != null) {
            Camera camera = getCameraManager().getOpenCamera().getCamera();
            // The parameters are read, changed and written back, because Camera applies changes
            // only through setParameters().
            Camera.Parameters parameters = camera.getParameters();
            CameraConfigurationUtils.setTorch(parameters, open);
            camera.setParameters(parameters);
        }
    }

    public void closeFlashlight() {
        toggleFlashLight(false);
    }

    public void openFlashlight() {
        toggleFlashLight(true);
    }

    public void onCreate() {
        if (mCaptureHelper != null) {
            mCaptureHelper.onCreate();
        }
    }


    public void onResume() {
        if (mCaptureHelper != null) {
            mCaptureHelper.onResume();
        }
    }


    public void onPause() {
        if (mCaptureHelper != null) {
            mCaptureHelper.onPause();
        }
    }


    public void onDestroy() {
        if (mCaptureHelper != null) {
            mCaptureHelper.onDestroy();
        }
    }
    private void vibrate() {
        // Vibrator.vibrate needs the VIBRATE permission in the host app.
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_DURATION);
    }

    @Override
    public boolean onResultCallback(String result) {
        vibrate();
        if (captureInterf != null) {
            captureInterf.handleDecode(result);
        }
        return false;
    }


}
