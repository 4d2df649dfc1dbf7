/*
 * Runs on DecodeThread's looper and turns raw preview frames into decode results. Each MSG_DECODE
 * carries the frame bytes with their width and height. decode turns the luminance to the screen's
 * orientation, has CameraManager crop it to the scan box, tries two binarizers and answers the
 * CaptureHandler with exactly one message. MSG_QUIT stops the looper, and the running flag drops
 * any frames still queued behind it. One MultiFormatReader is reused across frames and reset after
 * every attempt.
 */
package com.calsalio.qrcodelib;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.calsalio.qrcodelib.camera.CameraManager;

import java.util.Map;

/**
 * Decodes preview frames on the decode thread and reports each outcome to the CaptureHandler:
 * MSG_DECODE_SUCCEEDED with the Result (and a thumbnail of the scan box in the data bundle) or
 * MSG_DECODE_FAILED.
 */
final class DecodeHandler extends Handler {
    private static final String TAG = DecodeHandler.class.getSimpleName();

    static final int MSG_DECODE = 1;
    static final int MSG_QUIT = 2;

    /**
     * Keys in the success message's data bundle: the thumbnail, and the ratio of thumbnail width
     * to cropped-box width.
     */
    static final String BARCODE_BITMAP = "barcode_bitmap";
    static final String BARCODE_SCALED_FACTOR = "barcode_scaled_factor";

    private final CameraManager cameraManager;
    private final CaptureHandler captureHandler;
    private final MultiFormatReader multiFormatReader;
    private boolean running = true;

    DecodeHandler(CameraManager cameraManager, CaptureHandler captureHandler, Map<DecodeHintType, Object> hints) {
        // Binds to the calling thread's looper, so this must be built on the decode thread after
        // Looper.prepare, as DecodeThread.run does.
        super(Looper.myLooper());
        this.cameraManager = cameraManager;
        this.captureHandler = captureHandler;
        multiFormatReader = new MultiFormatReader();
        // The hints (formats, character set, point callback) stay fixed for this handler's
        // lifetime.
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message == null || !running) {
            return;
        }
        switch (message.what) {
            case MSG_DECODE:
                // obj is the frame, arg1 its width and arg2 its height, in pixels.
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case MSG_QUIT:
                running = false;
                Looper looper = Looper.myLooper();
                if (looper != null) {
                    looper.quit();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns the frame to the screen's orientation, crops it to the scan box and decodes it, first
     * with the local-threshold binarizer and then with the global histogram one, which copes
     * better with evenly lit low-contrast codes.
     */
    private void decode(byte[] data, int width, int height) {
        long start = System.currentTimeMillis();
        int rotation = cameraManager.getCWNeededRotation();
        byte[] frame = data;
        int frameWidth = width;
        int frameHeight = height;
        // A quarter turn swaps the sides: a 640x480 frame turned by 90 is decoded as 480 wide and
        // 640 high, while 180 keeps it 640x480.
        if (rotation != 0) {
            frame = rotateLuminance(data, width, height, rotation);
            if (rotation % 180 != 0) {
                frameWidth = height;
                frameHeight = width;
            }
        }

        Result rawResult = null;
        // A null source skips both attempts and is reported as a failure.
        PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(frame, frameWidth, frameHeight);
        if (source != null) {
            try {
                rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException re) {
                // not found with this binarizer
            } finally {
                // reset clears the state decodeWithState keeps between calls, so each attempt and
                // each frame starts clean.
                multiFormatReader.reset();
            }
            if (rawResult == null) {
                try {
                    rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
                } catch (ReaderException re) {
                    // no code in this frame
                } finally {
                    multiFormatReader.reset();
                }
            }
        }

        // Exactly one message per frame, success or failure, goes to the CaptureHandler; the
        // Result travels as obj.
        if (rawResult != null) {
            Log.d(TAG, "Found barcode in " + (System.currentTimeMillis() - start) + " ms");
            Message message = Message.obtain(captureHandler, CaptureHandler.MSG_DECODE_SUCCEEDED, rawResult);
            Bundle bundle = new Bundle();
            bundleThumbnail(source, bundle);
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message message = Message.obtain(captureHandler, CaptureHandler.MSG_DECODE_FAILED);
            message.sendToTarget();
        }
    }

    /**
     * Renders the cropped source as an ARGB bitmap. The stored factor lets points given in
     * cropped-source pixels be placed on the thumbnail.
     */
    private static void bundleThumbnail(PlanarYUVLuminanceSource source, Bundle bundle) {
        int[] pixels = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        int height = source.getThumbnailHeight();
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
        bundle.putParcelable(BARCODE_BITMAP, bitmap);
        bundle.putFloat(BARCODE_SCALED_FACTOR, (float) width / source.getWidth());
    }

    /**
     * The luminance (Y) plane of an NV21 frame turned clockwise by 90, 180 or 270 degrees.
     */
    static byte[] rotateLuminance(byte[] data, int width, int height, int rotation) {
        // Only the first width*height bytes, the Y plane, are read, so the NV21 colour data is
        // dropped and the output is sized for the plane alone.
        byte[] rotated = new byte[width * height];
        switch (rotation) {
            case 90:
                for (int y = 0; y < height; y++) {
                    int row = y * width;
                    for (int x = 0; x < width; x++) {
                        // Pixel (x, y) lands in row x, column height-1-y of a height-wide image.
                        // With width 4 and height 3, the top-left pixel goes to index 2, the
                        // top-right of the turned image.
                        rotated[x * height + (height - 1 - y)] = data[row + x];
                    }
                }
                break;
            case 180:
                for (int y = 0; y < height; y++) {
                    int row = y * width;
                    int outRow = (height - 1 - y) * width;
                    for (int x = 0; x < width; x++) {
                        // Both axes are mirrored: (x, y) goes to (width-1-x, height-1-y).
                        rotated[outRow + (width - 1 - x)] = data[row + x];
                    }
                }
                break;
            case 270:
                for (int y = 0; y < height; y++) {
                    int row = y * width;
                    for (int x = 0; x < width; x++) {
                        // Pixel (x, y) lands in row width-1-x, column y. With width 4 and height
                        // 3, the top-left pixel goes to index 9, the bottom-left of the turned
                        // image.
                        rotated[(width - 1 - x) * height + y] = data[row + x];
                    }
                }
                break;
            default:
                // Any other angle copies the plane unturned.
                System.arraycopy(data, 0, rotated, 0, width * height);
                break;
        }
        return rotated;
    }
}
