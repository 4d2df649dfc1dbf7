/*
 * Builds the decode hints once and then hosts the DecodeHandler on a looper of its own. The
 * constructor merges the caller's hints with the chosen formats, character set and point callback.
 * run creates the handler on this thread, and getHandler lets other threads wait for it.
 * getHandler returns only after the thread has been started and run has built the handler.
 */
package com.calsalio.qrcodelib;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;
import com.calsalio.qrcodelib.camera.CameraManager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The thread frames are decoded on, with its own looper so decoding never blocks the screen.
 */
final class DecodeThread extends Thread {

    /**
     * Codes read by default: QR codes (the product and device codes) and the 1D codes found on
     * products and device labels (EAN/UPC bar codes, Code 128/39/93 for MAC and IMEI labels).
     */
    static final Collection<BarcodeFormat> DEFAULT_FORMATS = EnumSet.of(
            BarcodeFormat.QR_CODE,
            BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93);

    private final CameraManager cameraManager;
    private final CaptureHandler captureHandler;
    /**
     * The thread's own copy of the hints. POSSIBLE_FORMATS and the other keys are written after
     * baseHints, so they override entries the caller passed.
     */
    private final Map<DecodeHintType, Object> hints;
    private Handler handler;
    /**
     * Counted down once in run, after the handler exists; the latch also makes the handler field
     * visible to the thread waiting in getHandler.
     */
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);

    DecodeThread(CameraManager cameraManager, CaptureHandler captureHandler,
                 Collection<BarcodeFormat> decodeFormats, Map<DecodeHintType, ?> baseHints,
                 String characterSet, ResultPointCallback resultPointCallback) {
        super("QrDecodeThread");
        this.cameraManager = cameraManager;
        this.captureHandler = captureHandler;
        hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        // Null or empty formats fall back to DEFAULT_FORMATS, not to an unrestricted search.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = DEFAULT_FORMATS;
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        if (resultPointCallback != null) {
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
        }
    }

    /**
     * The decode handler, once the thread's looper runs.
     */
    Handler getHandler() {
        // Blocks until run has built the handler. If interrupted, it restores the interrupt flag
        // and may return null.
        try {
            handlerInitLatch.await();
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Built here so DecodeHandler binds to this thread's looper; loop then runs until MSG_QUIT
        // quits it.
        handler = new DecodeHandler(cameraManager, captureHandler, hints);
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
