/*
 * Picks and writes scanning settings into a Camera.Parameters object: focus mode, flash,
 * frame-rate range, scene mode, zoom and preview size. The mode setters all go through
 * findSettableValue, which returns the first wanted value that the camera lists as supported, so
 * the order of the arguments is the order of preference. Nothing here talks to the camera itself.
 * The caller reads the parameters, passes them through these methods and then applies them with
 * Camera.setParameters, and that call is where a driver may still refuse the combination.
 */
package com.calsalio.qrcodelib.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Helpers that choose and apply camera parameters for scanning. Each setter only changes the
 * given Parameters; the caller hands them to Camera.setParameters.
 */
public final class CameraConfigurationUtils {
    private static final String TAG = "CameraConfiguration";

    /**
     * Smallest preview accepted (in pixels) and largest difference of aspect ratio allowed from
     * the screen's.
     */
    private static final int MIN_PREVIEW_PIXELS = 480 * 320;
    /**
     * The aspect limit is an absolute difference of width/height ratios, not a percentage. A 16:9
     * surface (1.78) accepts ratios from 1.63 to 1.93, so 4:3 (1.33) is out.
     */
    private static final double MAX_ASPECT_DISTORTION = 0.15;
    /**
     * Upper bound on preview area, 2,073,600 pixels. Larger sizes are skipped both in the aspect
     * search and in its fallback.
     */
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

    private static final int MIN_FPS = 10;
    /**
     * Both limits are in frames per second. The camera API reports ranges in thousandths, hence
     * the factor of 1000 below.
     */
    private static final int MAX_FPS = 20;

    private CameraConfigurationUtils() {
    }

    /**
     * Focus mode for scanning: continuous picture/video focus when allowed and supported (not in
     * safe mode), else plain auto focus, else macro or EDOF; left unchanged when none is supported.
     */
    public static void setFocus(Camera.Parameters parameters, boolean autoFocus, boolean disableContinuous,
                                boolean safeMode) {
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        // Stays null when autoFocus is false, so then only the fixed-focus modes below are tried,
        // and in safe mode nothing is tried at all.
        String focusMode = null;
        if (autoFocus) {
            if (safeMode || disableContinuous) {
                focusMode = findSettableValue("focus mode", supportedFocusModes, Camera.Parameters.FOCUS_MODE_AUTO);
            } else {
                focusMode = findSettableValue("focus mode", supportedFocusModes,
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
                        Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        // Fixed-focus cameras: macro or extended depth of field reads close codes best.
        if (!safeMode && focusMode == null) {
            focusMode = findSettableValue("focus mode", supportedFocusModes,
                    Camera.Parameters.FOCUS_MODE_MACRO,
                    Camera.Parameters.FOCUS_MODE_EDOF);
        }
        if (focusMode != null) {
            // Writing the same mode again is skipped: the parameters are left untouched and only a
            // log line is written.
            if (focusMode.equals(parameters.getFocusMode())) {
                Log.i(TAG, "Focus mode already set to " + focusMode);
            } else {
                parameters.setFocusMode(focusMode);
            }
        }
    }

    /**
     * Switches the flash to torch (on) or off, when the camera supports those modes.
     */
    public static void setTorch(Camera.Parameters parameters, boolean on) {
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        String flashMode;
        if (on) {
            // Torch keeps the light on steadily. FLASH_MODE_ON is the fallback for cameras that
            // list no torch mode.
            flashMode = findSettableValue("flash mode", supportedFlashModes,
                    Camera.Parameters.FLASH_MODE_TORCH,
                    Camera.Parameters.FLASH_MODE_ON);
        } else {
            flashMode = findSettableValue("flash mode", supportedFlashModes,
                    Camera.Parameters.FLASH_MODE_OFF);
        }
        // Null means the camera lists neither mode, or no flash modes at all, and then the flash
        // setting is left as it is.
        if (flashMode != null) {
            if (flashMode.equals(parameters.getFlashMode())) {
                Log.i(TAG, "Flash mode already set to " + flashMode);
            } else {
                Log.i(TAG, "Setting flash mode to " + flashMode);
                parameters.setFlashMode(flashMode);
            }
        }
    }

    /**
     * Chooses a preview frame rate range inside 10..20 fps, which leaves time to decode each
     * frame; keeps the current one when none fits.
     */
    public static void setBestPreviewFPS(Camera.Parameters parameters) {
        List<int[]> supportedPreviewFpsRanges = parameters.getSupportedPreviewFpsRange();
        if (supportedPreviewFpsRanges == null || supportedPreviewFpsRanges.isEmpty()) {
            return;
        }
        int[] suitableFPSRange = null;
        // Takes the first listed range that lies wholly inside 10000..20000, in the camera's own
        // list order. For example {15000, 15000} fits, while {7500, 30000} and {15000, 30000} do
        // not.
        for (int[] fpsRange : supportedPreviewFpsRanges) {
            int thisMin = fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
            int thisMax = fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
            if (thisMin >= MIN_FPS * 1000 && thisMax <= MAX_FPS * 1000) {
                suitableFPSRange = fpsRange;
                break;
            }
        }
        if (suitableFPSRange == null) {
            return;
        }
        int[] currentFpsRange = new int[2];
        parameters.getPreviewFpsRange(currentFpsRange);
        // getPreviewFpsRange filled currentFpsRange with min then max, the same index order as the
        // supported ranges, so Arrays.equals compares like with like.
        if (!Arrays.equals(currentFpsRange, suitableFPSRange)) {
            parameters.setPreviewFpsRange(suitableFPSRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    suitableFPSRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
    }

    /**
     * Turns on barcode scene mode where the camera has it.
     */
    public static void setBarcodeSceneMode(Camera.Parameters parameters) {
        if (Camera.Parameters.SCENE_MODE_BARCODE.equals(parameters.getSceneMode())) {
            return;
        }
        String sceneMode = findSettableValue("scene mode", parameters.getSupportedSceneModes(),
                Camera.Parameters.SCENE_MODE_BARCODE);
        if (sceneMode != null) {
            parameters.setSceneMode(sceneMode);
        }
    }

    /**
     * Sets the zoom to the supported ratio nearest targetZoomRatio (1.0 = no zoom). Returns the
     * zoom index set, or -1 when the camera cannot zoom.
     */
    public static int setZoom(Camera.Parameters parameters, double targetZoomRatio) {
        if (!parameters.isZoomSupported()) {
            return -1;
        }
        List<Integer> ratios = parameters.getZoomRatios();
        if (ratios == null || ratios.isEmpty()) {
            return -1;
        }
        // Zoom ratios are listed in hundredths (100 means 1x), so the target is scaled the same
        // way. A target of 2.0 becomes 200, and with ratios [100, 150, 200, 250] index 2 is
        // chosen. A tie keeps the lower index because the test is strictly less-than.
        double target100 = 100.0 * targetZoomRatio;
        double smallestDiff = Double.POSITIVE_INFINITY;
        int closestIndex = 0;
        for (int i = 0; i < ratios.size(); i++) {
            double diff = Math.abs(ratios.get(i) - target100);
            if (diff < smallestDiff) {
                smallestDiff = diff;
                closestIndex = i;
            }
        }
        // Keeps the index within the range that setZoom accepts.
        closestIndex = Math.min(closestIndex, parameters.getMaxZoom());
        parameters.setZoom(closestIndex);
        return closestIndex;
    }

    /**
     * The preview size (in the camera's own landscape orientation) that best fits a surface of
     * the given size, already expressed in camera orientation: the largest one whose aspect ratio
     * is within 15% of the surface's and that has at most 1920x1080 pixels, or an exact match.
     * Falls back to the camera's current preview size.
     */
    public static Point findBestPreviewSizeValue(Camera.Parameters parameters, Point screenResolution) {
        List<Camera.Size> rawSupportedSizes = parameters.getSupportedPreviewSizes();
        Camera.Size defaultSize = parameters.getPreviewSize();
        if (rawSupportedSizes == null || rawSupportedSizes.isEmpty()) {
            if (defaultSize == null) {
                return new Point(screenResolution.x, screenResolution.y);
            }
            return new Point(defaultSize.width, defaultSize.height);
        }

        // Sorts a copy, largest area first, so the first size that passes the filters is the
        // largest one.
        List<Camera.Size> supportedPreviewSizes = new ArrayList<>(rawSupportedSizes);
        Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size a, Camera.Size b) {
                return Integer.compare(b.height * b.width, a.height * a.width);
            }
        });

        double screenAspectRatio = screenResolution.x / (double) screenResolution.y;
        Camera.Size best = null;
        for (Camera.Size size : supportedPreviewSizes) {
            int realWidth = size.width;
            int realHeight = size.height;
            int pixels = realWidth * realHeight;
            if (pixels < MIN_PREVIEW_PIXELS || pixels > MAX_PREVIEW_PIXELS) {
                continue;
            }
            // Portrait-shaped sizes are compared as if turned to landscape, to match the landscape
            // surface size the caller passes in.
            boolean isCandidatePortrait = realWidth < realHeight;
            int maybeFlippedWidth = isCandidatePortrait ? realHeight : realWidth;
            int maybeFlippedHeight = isCandidatePortrait ? realWidth : realHeight;
            // An exact match returns at once, even if a larger size was already kept as best,
            // because the loop keeps running after best is set.
            if (maybeFlippedWidth == screenResolution.x && maybeFlippedHeight == screenResolution.y) {
                return new Point(realWidth, realHeight);
            }
            double aspectRatio = maybeFlippedWidth / (double) maybeFlippedHeight;
            // Example: a 1920x1080 surface gives 1.778. A 1280x720 size also gives 1.778
            // (distortion 0) and is kept, while 1600x1200 gives 1.333 (distortion 0.444) and is
            // skipped.
            double distortion = Math.abs(aspectRatio - screenAspectRatio);
            if (distortion > MAX_ASPECT_DISTORTION) {
                continue;
            }
            // Only the first size to pass is kept. Because of the sort it is the largest, so later
            // sizes cannot replace it.
            if (best == null) {
                best = size;
            }
        }
        if (best != null) {
            return new Point(best.width, best.height);
        }
        // Nothing close in shape: the largest size that is not too big.
        for (Camera.Size size : supportedPreviewSizes) {
            if (size.width * size.height <= MAX_PREVIEW_PIXELS) {
                return new Point(size.width, size.height);
            }
        }
        if (defaultSize != null) {
            return new Point(defaultSize.width, defaultSize.height);
        }
        // Reached only when every supported size is above the maximum and the camera reports no
        // current size. It returns the last entry, which is the smallest after the descending
        // sort.
        Camera.Size smallest = supportedPreviewSizes.get(supportedPreviewSizes.size() - 1);
        return new Point(smallest.width, smallest.height);
    }

    /**
     * Returns the first of desiredValues, in argument order, that supportedValues contains.
     * Returns null when none is listed or when supportedValues is null. The name is used only in
     * the log lines.
     */
    private static String findSettableValue(String name, Collection<String> supportedValues, String... desiredValues) {
        if (supportedValues != null) {
            for (String desiredValue : desiredValues) {
                if (supportedValues.contains(desiredValue)) {
                    Log.i(TAG, "Can set " + name + " to: " + desiredValue);
                    return desiredValue;
                }
            }
        }
        Log.i(TAG, "No supported values match for " + name);
        return null;
    }
}
