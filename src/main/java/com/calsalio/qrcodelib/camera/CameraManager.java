/*
 * Owns one camera session from opening to release and holds the geometry that both drawing and
 * decoding use. openDriver must run first: it opens the camera, reads the display rotation and
 * surface size once per open, picks a preview size and applies the settings, retrying in safe mode
 * if the driver refuses. startPreview comes next. Each requestPreviewFrame then arms a one-shot
 * callback that posts a single frame to the caller's handler, and the decoder crops that frame
 * with buildLuminanceSource. The framing rectangles are computed lazily from surfaceResolution and
 * previewSizeOnScreen, and stay cached until closeDriver or a changed preview size clears them.
 */
package com.calsalio.qrcodelib.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Owns the camera while scanning: opens and configures it for the preview surface, runs the
 * preview, hands single frames to the decoder and knows where the scan box is, both on the
 * surface (for drawing) and in the preview frames (for decoding).
 * Frames are decoded after being turned to the screen's orientation (see
 * {@link #getCWNeededRotation()}), so the preview sizes "on screen" below are in that orientation.
 */
public final class CameraManager {
    private static final String TAG = CameraManager.class.getSimpleName();

    /**
     * Side of the square scan box as a part of the surface's shorter side.
     */
    private static final float FRAMING_RATIO = 0.625f;
    /**
     * Lower bound on the box side in pixels, capped by the surface's shorter side (see
     * getFramingRect).
     */
    private static final int MIN_FRAME_SIZE = 200;

    private final Context context;
    private final PreviewCallback previewCallback;
    private OpenCamera openCamera;
    private AutoFocusManager autoFocusManager;
    private Rect framingRect;
    private Rect framingRectInPreview;
    private boolean initialized;
    private boolean previewing;

    /**
     * Surface size in its own orientation. previewSizeOnScreen is cameraResolution with its sides
     * swapped when the needed rotation is 90 or 270, so the two sizes can be scaled against each
     * other.
     */
    private Point surfaceResolution;
    private Point cameraResolution;
    private Point previewSizeOnScreen;
    /**
     * Rotation applied to frames for decoding. It differs from cwRotationFromDisplayToCamera only
     * for a front camera, whose image is mirrored.
     */
    private int cwNeededRotation;
    private int cwRotationFromDisplayToCamera;

    public CameraManager(Context context) {
        // Keeps the application context when there is one, so the manager does not hold on to the
        // context it was given, such as an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.previewCallback = new PreviewCallback(this);
    }

    /**
     * Opens the camera (if not open yet), configures it for scanning and shows its preview on the
     * given surface.
     *
     * @throws IOException when there is no camera or the surface cannot take the preview
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        OpenCamera theCamera = openCamera;
        if (theCamera == null) {
            // The driver may also throw a RuntimeException here instead of returning null, and
            // that exception is not caught.
            theCamera = OpenCamera.open(OpenCamera.NO_REQUESTED_CAMERA);
            if (theCamera == null) {
                throw new IOException("Camera.open() failed to return object from driver");
            }
            openCamera = theCamera;
        }
        Camera camera = theCamera.getCamera();
        // Geometry is computed only on the first open after construction or closeDriver, so a
        // surface that is resized while the camera stays open keeps the old sizes.
        if (!initialized) {
            initialized = true;
            initFromCameraParameters(theCamera, holder);
        }

        Camera.Parameters parameters = camera.getParameters();
        // Snapshot of the driver's own settings before any change, so the safe-mode retry starts
        // from them rather than from a half-applied set.
        String parametersFlattened = parameters == null ? null : parameters.flatten();
        try {
            setDesiredCameraParameters(theCamera, false);
        } catch (RuntimeException re) {
            // Some drivers refuse a combination of settings: retry with the fewest changes.
            Log.w(TAG, "Camera rejected parameters. Setting only minimal safe-mode parameters", re);
            if (parametersFlattened != null) {
                parameters = camera.getParameters();
                parameters.unflatten(parametersFlattened);
                try {
                    camera.setParameters(parameters);
                    // Safe mode still sets focus and preview size, but skips scene mode, frame
                    // rate and the macro/EDOF focus fallback.
                    setDesiredCameraParameters(theCamera, true);
                } catch (RuntimeException re2) {
                    Log.w(TAG, "Camera rejected even safe-mode parameters! No configuration", re2);
                }
            }
        }
        // The surface is attached only after configuration, and an IOException from this call
        // reaches the caller.
        camera.setPreviewDisplay(holder);
    }

    private void initFromCameraParameters(OpenCamera camera, SurfaceHolder holder) {
        Camera.Parameters parameters = camera.getCamera().getParameters();

        int displayRotation = Surface.ROTATION_0;
        Point displaySize = new Point();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager != null) {
            Display display = manager.getDefaultDisplay();
            displayRotation = display.getRotation();
            display.getSize(displaySize);
        }
        int cwRotationFromNaturalToDisplay;
        // Converts the Surface.ROTATION_* constants into degrees. Any other value counts as 0.
        switch (displayRotation) {
            case Surface.ROTATION_90:
                cwRotationFromNaturalToDisplay = 90;
                break;
            case Surface.ROTATION_180:
                cwRotationFromNaturalToDisplay = 180;
                break;
            case Surface.ROTATION_270:
                cwRotationFromNaturalToDisplay = 270;
                break;
            default:
                cwRotationFromNaturalToDisplay = 0;
                break;
        }
        int cwRotationFromNaturalToCamera = camera.getOrientation();
        boolean front = camera.getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (front) {
            // A front camera's image is mirrored, so its sensor angle is measured the other way
            // round.
            cwRotationFromNaturalToCamera = (360 - cwRotationFromNaturalToCamera) % 360;
        }
        // Example: a back camera at 90 with display rotation 0 gives 90 here and 90 for
        // cwNeededRotation. A front camera at 270 becomes 90 here, and frames need (360 - 90) %
        // 360 = 270.
        cwRotationFromDisplayToCamera = (360 + cwRotationFromNaturalToCamera - cwRotationFromNaturalToDisplay) % 360;
        cwNeededRotation = front ? (360 - cwRotationFromDisplayToCamera) % 360 : cwRotationFromDisplayToCamera;
        Log.i(TAG, "Clockwise rotation from display to camera: " + cwRotationFromDisplayToCamera);

        // Falls back from the surface frame to the whole display, then to a fixed 720x1280, so
        // surfaceResolution is never null after this.
        Rect surfaceFrame = holder == null ? null : holder.getSurfaceFrame();
        if (surfaceFrame != null && surfaceFrame.width() > 0 && surfaceFrame.height() > 0) {
            surfaceResolution = new Point(surfaceFrame.width(), surfaceFrame.height());
        } else if (displaySize.x > 0 && displaySize.y > 0) {
            surfaceResolution = displaySize;
        } else {
            surfaceResolution = new Point(720, 1280);
        }

        boolean rotated = cwNeededRotation % 180 != 0;
        // The preview is chosen in the camera's own orientation.
        Point surfaceInCamera = rotated ? new Point(surfaceResolution.y, surfaceResolution.x) : surfaceResolution;
        // Forced to landscape because preview sizes are chosen in the camera's landscape
        // orientation. For example, a 1080x1920 surface with rotation 90 becomes 1920x1080.
        if (surfaceInCamera.x < surfaceInCamera.y) {
            surfaceInCamera = new Point(surfaceInCamera.y, surfaceInCamera.x);
        }
        cameraResolution = CameraConfigurationUtils.findBestPreviewSizeValue(parameters, surfaceInCamera);
        previewSizeOnScreen = rotated ? new Point(cameraResolution.y, cameraResolution.x)
                : new Point(cameraResolution.x, cameraResolution.y);
        Log.i(TAG, "Surface " + surfaceResolution + ", camera preview " + cameraResolution
                + ", preview on screen " + previewSizeOnScreen);
    }

    private void setDesiredCameraParameters(OpenCamera camera, boolean safeMode) {
        Camera theCamera = camera.getCamera();
        Camera.Parameters parameters = theCamera.getParameters();
        if (parameters == null) {
            Log.w(TAG, "Device error: no camera parameters are available. Proceeding without configuration.");
            return;
        }
        // Always asks for auto focus with continuous modes allowed, so safeMode alone decides how
        // far the focus choice goes.
        CameraConfigurationUtils.setFocus(parameters, true, false, safeMode);
        if (!safeMode) {
            CameraConfigurationUtils.setBarcodeSceneMode(parameters);
            CameraConfigurationUtils.setBestPreviewFPS(parameters);
        }
        if (cameraResolution != null) {
            // Set before setParameters so that size, focus and the rest reach the driver in one
            // call. That call is the one that may throw and trigger the safe-mode retry in
            // openDriver.
            parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        }
        theCamera.setParameters(parameters);
        // Turns only the on-screen preview. Frames given to the preview callback keep the camera's
        // orientation, which is why cwNeededRotation is kept separately.
        theCamera.setDisplayOrientation(cwRotationFromDisplayToCamera);

        // The driver may have picked another size than asked for.
        Camera.Size afterSize = theCamera.getParameters().getPreviewSize();
        if (afterSize != null && cameraResolution != null
                && (cameraResolution.x != afterSize.width || cameraResolution.y != afterSize.height)) {
            Log.w(TAG, "Camera said it supported preview size " + cameraResolution.x + 'x' + cameraResolution.y
                    + ", but after setting it, preview size is " + afterSize.width + 'x' + afterSize.height);
            // Updated in place, so the Point that getCameraResolution returned earlier sees the
            // new size too.
            cameraResolution.x = afterSize.width;
            cameraResolution.y = afterSize.height;
            boolean rotated = cwNeededRotation % 180 != 0;
            previewSizeOnScreen = rotated ? new Point(cameraResolution.y, cameraResolution.x)
                    : new Point(cameraResolution.x, cameraResolution.y);
            // Cleared so that the next call scales the box against the new preview size.
            framingRectInPreview = null;
        }
    }

    public synchronized boolean isOpen() {
        return openCamera != null;
    }

    public OpenCamera getOpenCamera() {
        return openCamera;
    }

    /**
     * Stops the preview if running and releases the camera.
     */
    public synchronized void closeDriver() {
        // Stops the preview before release so that autofocus and the frame callback are detached
        // while the camera is still live.
        stopPreview();
        if (openCamera != null) {
            openCamera.getCamera().release();
            openCamera = null;
            // The next open reads the sizes again: another surface may be used then.
            initialized = false;
            // Both boxes were derived from the old sizes and are rebuilt on demand.
            framingRect = null;
            framingRectInPreview = null;
        }
    }

    /**
     * Starts showing the preview on the surface and keeps it focused.
     */
    public synchronized void startPreview() {
        OpenCamera theCamera = openCamera;
        // Repeated calls while previewing do nothing, so only one AutoFocusManager exists at a
        // time.
        if (theCamera != null && !previewing) {
            theCamera.getCamera().startPreview();
            previewing = true;
            autoFocusManager = new AutoFocusManager(theCamera.getCamera());
        }
    }

    public synchronized void stopPreview() {
        // The focus manager is stopped even when previewing is already false.
        if (autoFocusManager != null) {
            autoFocusManager.stop();
            autoFocusManager = null;
        }
        if (openCamera != null && previewing) {
            // Clears the callback and forgets the handler, so a frame that arrives after
            // stopPreview is logged and dropped instead of posted.
            openCamera.getCamera().setPreviewCallback(null);
            openCamera.getCamera().stopPreview();
            previewCallback.setHandler(null, 0);
            previewing = false;
        }
    }

    /**
     * Steps the zoom one level in or out, within what the camera supports.
     */
    public synchronized void handleZoom(boolean zoomIn) {
        OpenCamera theCamera = openCamera;
        if (theCamera == null) {
            return;
        }
        Camera.Parameters parameters = theCamera.getCamera().getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }
        int zoom = parameters.getZoom();
        // Moves one index at a time. At 0 or at getMaxZoom nothing changes and setParameters is
        // not called.
        if (zoomIn && zoom < parameters.getMaxZoom()) {
            parameters.setZoom(zoom + 1);
        } else if (!zoomIn && zoom > 0) {
            parameters.setZoom(zoom - 1);
        } else {
            return;
        }
        theCamera.getCamera().setParameters(parameters);
    }

    /**
     * Asks for the next preview frame; it is sent to handler as message what, with arg1/arg2 the
     * frame's width/height (camera orientation) and obj its NV21 bytes.
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        OpenCamera theCamera = openCamera;
        if (theCamera != null && previewing) {
            previewCallback.setHandler(handler, message);
            // The callback is one-shot and delivers at most one later frame, so the caller must
            // ask again for each frame it wants. Nothing is armed while the preview is stopped.
            theCamera.getCamera().setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * The scan box on the preview surface: a centred square. Null before the camera was opened.
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            if (surfaceResolution == null) {
                return null;
            }
            int shorter = Math.min(surfaceResolution.x, surfaceResolution.y);
            // Example: a 1080x1920 surface gives shorter 1080 and size max(200, 675) = 675, so the
            // box is Rect(202, 622, 877, 1297). A shorter side of 150 gives max(150, 93) = 150,
            // which is the full side.
            int size = Math.max(Math.min(MIN_FRAME_SIZE, shorter), (int) (shorter * FRAMING_RATIO));
            int leftOffset = (surfaceResolution.x - size) / 2;
            int topOffset = (surfaceResolution.y - size) / 2;
            framingRect = new Rect(leftOffset, topOffset, leftOffset + size, topOffset + size);
            Log.d(TAG, "Calculated framing rect: " + framingRect);
        }
        return framingRect;
    }

    /**
     * The scan box in the coordinates of a preview frame turned to the screen's orientation.
     */
    public synchronized Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect frame = getFramingRect();
            if (frame == null || previewSizeOnScreen == null || surfaceResolution == null) {
                return null;
            }
            Rect rect = new Rect(frame);
            // Multiplying before dividing keeps precision in integer maths. With a 720x1280
            // preview on a 1080x1920 surface, the box above becomes (134, 414, 584, 864).
            rect.left = rect.left * previewSizeOnScreen.x / surfaceResolution.x;
            rect.right = rect.right * previewSizeOnScreen.x / surfaceResolution.x;
            rect.top = rect.top * previewSizeOnScreen.y / surfaceResolution.y;
            rect.bottom = rect.bottom * previewSizeOnScreen.y / surfaceResolution.y;
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /**
     * Clockwise rotation that turns a preview frame into the screen's orientation.
     */
    public int getCWNeededRotation() {
        return cwNeededRotation;
    }

    /**
     * Preview frame size in the camera's orientation.
     */
    public Point getCameraResolution() {
        return cameraResolution;
    }

    /**
     * The part of a frame (already turned to the screen's orientation, width x height) inside the
     * scan box, for ZXing to decode. Null when the box is not known.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            return null;
        }
        // Clamped to the frame actually given, which may be smaller than the preview size the box
        // was scaled to.
        int left = Math.max(0, rect.left);
        int top = Math.max(0, rect.top);
        int right = Math.min(width, rect.right);
        int bottom = Math.min(height, rect.bottom);
        // When the overlap is empty, the whole frame is decoded rather than returning null.
        if (right <= left || bottom <= top) {
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        return new PlanarYUVLuminanceSource(data, width, height, left, top, right - left, bottom - top, false);
    }
}
