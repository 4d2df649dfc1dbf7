/*
 * Couples the camera and the decode thread through messages on the main thread. The State value
 * keeps at most one frame request outstanding while decoding, and it drops results that arrive
 * after a hit or after quitting. The owner creates the handler, which starts decoding at once;
 * after a hit it calls restartPreviewAndDecode, and at the end it calls quitSynchronously.
 */
package com.calsalio.qrcodelib;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.calsalio.qrcodelib.camera.CameraManager;

import java.util.Collection;
import java.util.Map;

/**
 * Runs the scan loop on the main thread: asks the camera for a frame, lets the decode thread try
 * it, asks for the next frame after a miss and hands a hit to the OnCaptureListener. After a hit
 * the loop rests until {@link #restartPreviewAndDecode()}.
 */
final class CaptureHandler extends Handler implements ResultPointCallback {

    /**
     * Message codes the decode thread sends back to this handler.
     */
    static final int MSG_DECODE_SUCCEEDED = 11;
    static final int MSG_DECODE_FAILED = 12;
    static final int MSG_RESTART_PREVIEW = 13;

    /**
     * PREVIEW means a frame is being decoded, SUCCESS means the loop is resting after a hit, and
     * DONE means it has quit.
     */
    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    private final OnCaptureListener onCaptureListener;
    private final ViewfinderView viewfinderView;
    private final DecodeThread decodeThread;
    private final CameraManager cameraManager;
    private State state;

    CaptureHandler(OnCaptureListener onCaptureListener, ViewfinderView viewfinderView, CameraManager cameraManager,
                   Collection<BarcodeFormat> decodeFormats, Map<DecodeHintType, ?> baseHints, String characterSet) {
        super(Looper.getMainLooper());
        this.onCaptureListener = onCaptureListener;
        this.viewfinderView = viewfinderView;
        this.cameraManager = cameraManager;
        // The decode thread gets this handler both as the target for its results and as the
        // callback for candidate points.
        decodeThread = new DecodeThread(cameraManager, this, decodeFormats, baseHints, characterSet, this);
        decodeThread.start();
        // Starts in SUCCESS so that the restartPreviewAndDecode call below passes its check and
        // requests the first frame.
        state = State.SUCCESS;

        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case MSG_RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case MSG_DECODE_SUCCEEDED:
                // Ignores a result that comes in after a hit or after quitting, so each hit is
                // reported only once.
                if (state != State.PREVIEW) {
                    return;
                }
                state = State.SUCCESS;
                Bundle bundle = message.getData();
                Bitmap barcode = null;
                // Without a bundle the listener gets a null bitmap and a scale of 1.0.
                float scaleFactor = 1.0f;
                if (bundle != null) {
                    barcode = bundle.getParcelable(DecodeHandler.BARCODE_BITMAP);
                    scaleFactor = bundle.getFloat(DecodeHandler.BARCODE_SCALED_FACTOR, 1.0f);
                }
                if (onCaptureListener != null) {
                    onCaptureListener.onHandleDecode((Result) message.obj, barcode, scaleFactor);
                }
                break;
            case MSG_DECODE_FAILED:
                if (state != State.PREVIEW) {
                    return;
                }
                // Nothing in this frame: try the next one.
                cameraManager.requestPreviewFrame(decodeThread.getHandler(), DecodeHandler.MSG_DECODE);
                break;
            default:
                break;
        }
    }

    /**
     * Ends the loop: stops the preview and waits for the decode thread to finish.
     */
    void quitSynchronously() {
        // Set first, so that decode messages still arriving are ignored by handleMessage.
        state = State.DONE;
        cameraManager.stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), DecodeHandler.MSG_QUIT);
        quit.sendToTarget();
        try {
            // Wait at most half a second; the thread ends after its current frame.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops messages already queued, so none runs after quitting.
        removeMessages(MSG_DECODE_SUCCEEDED);
        removeMessages(MSG_DECODE_FAILED);
        removeMessages(MSG_RESTART_PREVIEW);
    }

    /**
     * Starts decoding again after a result.
     */
    void restartPreviewAndDecode() {
        // Acts only from SUCCESS. A call during PREVIEW or after DONE does nothing, so no second
        // frame request is made.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), DecodeHandler.MSG_DECODE);
            if (viewfinderView != null) {
                viewfinderView.drawViewfinder();
            }
        }
    }

    boolean isDone() {
        return state == State.DONE;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        if (viewfinderView != null) {
            viewfinderView.addPossibleResultPoint(point);
        }
    }
}
