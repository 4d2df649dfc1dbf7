/*
 * Sets up a full-screen scan screen and hands every lifecycle and touch event to CaptureHelper,
 * which does the camera and decode work. CaptureHelper reports results back through
 * onResultCallback.
 */
package com.calsalio.qrcodelib;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

/**
 * Full-screen scan screen. Subclasses receive each code read in onResultCallback and may add to
 * the screen in initUI (called from onCreate once the layout is set).
 */
public class CaptureActivity extends Activity implements OnCaptureCallback {

    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    private CaptureHelper mCaptureHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.view_qrcode);
        // initUI creates mCaptureHelper, so it must run before the helper's onCreate. An override
        // that skips super leaves the helper null.
        initUI();
        mCaptureHelper.onCreate();
    }

    /**
     * Finds the preview surface and the viewfinder and sets up scanning on them.
     */
    public void initUI() {
        surfaceView = findViewById(R.id.surfaceView);
        viewfinderView = findViewById(R.id.viewfinderView);
        mCaptureHelper = new CaptureHelper(this, surfaceView, viewfinderView);
        mCaptureHelper.setOnCaptureCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCaptureHelper.onResume();
    }

    @Override
    protected void onPause() {
        // The helper is paused before the Activity itself.
        mCaptureHelper.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mCaptureHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper gets the touch first; the default handling only sees touches it does not
        // consume.
        if (mCaptureHelper.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A code was read. Returns whether the result was taken; here nothing takes it.
     */
    @Override
    public boolean onResultCallback(String result) {
        return false;
    }

    public void closeActivity() {
        finish();
    }
}
