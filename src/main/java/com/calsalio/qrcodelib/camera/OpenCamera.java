/*
 * Opens an android.hardware.Camera by index, or picks the first back-facing one, and wraps it with
 * the facing and sensor orientation read from its CameraInfo. CameraManager uses those two values
 * to work out display and frame rotation, and reaches the device itself through getCamera.
 * Releasing the device is left to whoever holds this object.
 */
package com.calsalio.qrcodelib.camera;

import android.hardware.Camera;
import android.util.Log;

/**
 * An opened android.hardware.Camera with the facts read from its CameraInfo when it was opened.
 */
public final class OpenCamera {
    private static final String TAG = OpenCamera.class.getSimpleName();

    /**
     * Asks for the first back-facing camera.
     */
    public static final int NO_REQUESTED_CAMERA = -1;

    private final int index;
    private final Camera camera;
    private final int facing;
    private final int orientation;

    private OpenCamera(int index, Camera camera, int facing, int orientation) {
        this.index = index;
        this.camera = camera;
        this.facing = facing;
        this.orientation = orientation;
    }

    /**
     * Opens the camera with the given index, or the first back-facing one (falling back to camera
     * 0) for {@link #NO_REQUESTED_CAMERA}. Returns null when the phone has no camera or the
     * requested index does not exist; throws RuntimeException when the driver refuses (camera in
     * use or permission denied).
     */
    public static OpenCamera open(int cameraId) {
        int numCameras = Camera.getNumberOfCameras();
        if (numCameras == 0) {
            Log.w(TAG, "No cameras!");
            return null;
        }
        // Any negative id takes the search path, not only NO_REQUESTED_CAMERA.
        boolean explicitRequest = cameraId >= 0;
        Camera.CameraInfo selectedInfo = null;
        int index;
        if (explicitRequest) {
            index = cameraId;
            // An index at or past numCameras leaves selectedInfo null, so the method returns null
            // below instead of calling Camera.open.
            if (index < numCameras) {
                selectedInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(index, selectedInfo);
            }
        } else {
            index = 0;
            // Example: cameras [front, back] stop the search at index 1. With only front cameras
            // the loop ends at numCameras, and camera 0 is used.
            while (index < numCameras) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(index, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    selectedInfo = info;
                    break;
                }
                index++;
            }
            if (index == numCameras) {
                Log.i(TAG, "No camera facing back; returning camera #0");
                index = 0;
                selectedInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(0, selectedInfo);
            }
        }
        if (selectedInfo == null) {
            Log.w(TAG, "Requested camera does not exist: " + cameraId);
            return null;
        }
        Log.i(TAG, "Opening camera #" + index);
        // Facing and orientation were read before opening and stay fixed for the object's
        // lifetime.
        Camera camera = Camera.open(index);
        if (camera == null) {
            return null;
        }
        return new OpenCamera(index, camera, selectedInfo.facing, selectedInfo.orientation);
    }

    public Camera getCamera() {
        return camera;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT.
     */
    public int getFacing() {
        return facing;
    }

    /**
     * Clockwise rotation of the sensor image relative to the phone's natural orientation, in
     * degrees.
     */
    public int getOrientation() {
        return orientation;
    }

    @Override
    public String toString() {
        return "Camera #" + index + " : " + (facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back")
                + ',' + orientation;
    }
}
