/*
 * Connects the host's lifecycle, the preview surface and touch input to the scanning parts.
 * onCreate builds the camera, beep, light and inactivity helpers. onResume and surfaceCreated
 * together open the camera once the host is resumed and the surface exists, and onPause takes it
 * all down again. Frames then run through CaptureHandler, which calls onHandleDecode with each
 * result, and the text is passed on to the OnCaptureCallback. The hasSurface and resumed flags are
 * the shared state that decides whether onResume or surfaceCreated opens the camera.
 */
package com.calsalio.qrcodelib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.Result;
import com.calsalio.qrcodelib.camera.CameraManager;

import java.io.IOException;

/**
 * Scanning on a SurfaceView with a ViewfinderView over it: opens the camera when the surface is
 * ready, runs the decode loop and reports each code read to the OnCaptureCallback. The host
 * forwards its lifecycle (onCreate, onResume, onPause, onDestroy) and touch events, a two-finger
 * pinch zooming the camera.
 * After a result, scanning rests until the next onResume, unless continuous scanning is on and
 * the callback did not take the result (returned false).
 */
public class CaptureHelper implements CaptureLifecycle, CaptureTouchEvent, CaptureManager, OnCaptureListener,
        SurfaceHolder.Callback {
    private static final String TAG = CaptureHelper.class.getSimpleName();

    private final Activity activity;
    private final SurfaceView surfaceView;
    private final ViewfinderView viewfinderView;
    private SurfaceHolder surfaceHolder;

    private CaptureHandler captureHandler;
    private CameraManager cameraManager;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private AmbientLightManager ambientLightManager;
    private OnCaptureCallback onCaptureCallback;

    /**
     * True between surfaceCreated and surfaceDestroyed; tells onResume whether it can open the
     * camera now or must wait for the surface.
     */
    private boolean hasSurface;
    /**
     * Set in onResume and cleared in onPause, so a surface that arrives while paused does not open
     * the camera.
     */
    private boolean resumed;
    private boolean isContinuousScan;
    /**
     * Finger spacing in pixels at the last zoom step, or -1 when no pinch is under way;
     * onTouchEvent compares only positive values.
     */
    private float oldDistance = -1f;

    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.viewfinderView = viewfinderView;
    }

    public void setOnCaptureCallback(OnCaptureCallback onCaptureCallback) {
        this.onCaptureCallback = onCaptureCallback;
    }

    /**
     * With true, a result the callback does not take (returns false) lets scanning go on at once.
     */
    public CaptureHelper continuousScan(boolean isContinuousScan) {
        // Returns this so the call can be chained after construction.
        this.isContinuousScan = isContinuousScan;
        return this;
    }

    /**
     * Builds the helpers fresh each time; hasSurface starts false, so the next onResume registers
     * for surfaceCreated instead of opening the camera.
     */
    @Override
    public void onCreate() {
        surfaceHolder = surfaceView.getHolder();
        hasSurface = false;
        inactivityTimer = new InactivityTimer(activity);
        beepManager = new BeepManager(activity);
        ambientLightManager = new AmbientLightManager(activity);
        cameraManager = new CameraManager(activity);
        if (viewfinderView != null) {
            viewfinderView.setCameraManager(cameraManager);
        }
    }

    @Override
    public void onResume() {
        // When onCreate has not run, it is run here, so a host may forward only onResume.
        if (cameraManager == null) {
            onCreate();
        }
        resumed = true;
        beepManager.updatePrefs();
        inactivityTimer.onResume();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            // The camera opens in surfaceCreated.
            surfaceHolder.addCallback(this);
        }
        ambientLightManager.start(cameraManager);
    }

    @Override
    public void onPause() {
        // The decode loop is stopped before closeDriver so it is not left running against a closed
        // camera. captureHandler is nulled so initCamera builds a new one on the next resume.
        resumed = false;
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        if (inactivityTimer != null) {
            inactivityTimer.onPause();
        }
        if (ambientLightManager != null) {
            ambientLightManager.stop();
        }
        if (beepManager != null) {
            beepManager.close();
        }
        if (cameraManager != null) {
            cameraManager.closeDriver();
        }
        // With no surface, the callback was only added to wait for surfaceCreated, so it is
        // removed. With a surface it stays, so surfaceDestroyed can still clear hasSurface.
        if (!hasSurface && surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
        }
    }

    /**
     * Only cancels the pending finish; the camera and the battery receiver are released in
     * onPause, which the host must forward first.
     */
    @Override
    public void onDestroy() {
        if (inactivityTimer != null) {
            inactivityTimer.shutdown();
        }
    }

    /**
     * Opens the camera on the surface and starts the decode loop; when the camera is already
     * open (the host resumed scanning without pausing), only the loop is restarted.
     */
    private void initCamera(SurfaceHolder holder) {
        // A null holder can reach this point from surfaceCreated, which only logs it.
        if (holder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            if (captureHandler != null) {
                captureHandler.restartPreviewAndDecode();
            }
            return;
        }
        try {
            cameraManager.openDriver(holder);
            // After onPause has nulled the old handler, a new CaptureHandler and decode loop are
            // built here.
            if (captureHandler == null) {
                captureHandler = new CaptureHandler(this, viewfinderView, cameraManager, null, null, "UTF-8");
            }
            if (viewfinderView != null) {
                viewfinderView.drawViewfinder();
            }
        } catch (IOException ioe) {
            Log.w(TAG, "Camera cannot be opened: " + ioe.getMessage());
        } catch (RuntimeException e) {
            // Camera in use by another app or camera permission missing.
            Log.w(TAG, "Unexpected error initializing camera", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Repeated calls while hasSurface is set do nothing. The camera opens here only if
        // onResume already ran; otherwise the next onResume opens it.
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        if (!hasSurface) {
            hasSurface = true;
            if (resumed) {
                initCamera(holder);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Does not close the camera; that is left to onPause.
        hasSurface = false;
    }

    /**
     * A code was read: beep, pass its text on and, in continuous mode when the callback left it,
     * look for the next code.
     */
    @Override
    public void onHandleDecode(Result result, Bitmap barcode, float scaleFactor) {
        // A scan counts as use, so the countdown to closing the screen starts again.
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        String text = result.getText();
        // Without a callback the result counts as not taken, so continuous mode keeps scanning.
        boolean taken = false;
        if (onCaptureCallback != null) {
            taken = onCaptureCallback.onResultCallback(text);
        }
        // The callback may have paused scanning (captureHandler is then gone).
        if (!taken && isContinuousScan && captureHandler != null) {
            captureHandler.restartPreviewAndDecode();
        }
    }

    /**
     * Two-finger pinch: spreading the fingers zooms in, closing them zooms out.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false for one finger or a closed camera, leaving the event to others; with two
        // or more fingers it consumes every event. A zoom step happens each time the spacing moves
        // more than 10 dp from the last step. At density 3 the step is 30 px, so fingers going
        // from 200 to 231 px apart zoom in once, and 231 becomes the new base.
        if (cameraManager == null || !cameraManager.isOpen() || event.getPointerCount() < 2) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger sets the base spacing; a third finger re-bases on the first two
                // pointers.
                oldDistance = spacing(event);
                break;
            case MotionEvent.ACTION_MOVE:
                float newDistance = spacing(event);
                // Skipped until a POINTER_DOWN has set a base, e.g. when the gesture began before
                // the camera was open.
                if (oldDistance > 0) {
                    float step = 10f * activity.getResources().getDisplayMetrics().density;
                    if (newDistance > oldDistance + step) {
                        cameraManager.handleZoom(true);
                        oldDistance = newDistance;
                    } else if (newDistance < oldDistance - step) {
                        cameraManager.handleZoom(false);
                        oldDistance = newDistance;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Any finger lifting ends the pinch; the next POINTER_DOWN sets a new base.
                oldDistance = -1f;
                break;
            default:
                break;
        }
        return true;
    }

    private static float spacing(MotionEvent event) {
        // Straight-line distance in view pixels between pointers 0 and 1.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * These getters return null until onCreate has run.
     */
    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public InactivityTimer getInactivityTimer() {
        return inactivityTimer;
    }

    @Override
    public BeepManager getBeepManager() {
        return beepManager;
    }

    @Override
    public AmbientLightManager getAmbientLightManager() {
        return ambientLightManager;
    }
}
