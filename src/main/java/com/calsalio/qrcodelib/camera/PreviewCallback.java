/*
 * Delivers one preview frame per request. CameraManager sets a handler and message code and arms
 * this as a one-shot callback, and onPreviewFrame posts the frame bytes with the camera resolution
 * to that handler.
 */
package com.calsalio.qrcodelib.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Hands one preview frame to the handler that asked for it, as a message whose arg1/arg2 are the
 * frame's width and height (camera orientation) and obj the NV21 bytes.
 */
final class PreviewCallback implements Camera.PreviewCallback {
    private static final String TAG = PreviewCallback.class.getSimpleName();

    private final CameraManager cameraManager;
    private Handler previewHandler;
    private int previewMessage;

    PreviewCallback(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    synchronized void setHandler(Handler previewHandler, int previewMessage) {
        this.previewHandler = previewHandler;
        this.previewMessage = previewMessage;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = cameraManager.getCameraResolution();
        Handler thePreviewHandler;
        int what;
        // Reads and clears the handler under the same lock that setHandler uses. Each setHandler
        // call therefore delivers at most one frame, and a concurrent stopPreview never sees a
        // half-updated handler and code pair.
        synchronized (this) {
            thePreviewHandler = previewHandler;
            what = previewMessage;
            previewHandler = null;
        }
        if (cameraResolution != null && thePreviewHandler != null && data != null) {
            // Width and height come from cameraResolution, in the camera's orientation. The data
            // array is placed in the message by reference.
            Message message = thePreviewHandler.obtainMessage(what, cameraResolution.x, cameraResolution.y, data);
            message.sendToTarget();
        } else {
            Log.d(TAG, "Got preview callback, but no handler or resolution available");
        }
    }
}
