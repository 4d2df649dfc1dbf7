/*
 * Draws the scan overlay and animates itself. Each onDraw works out the scan box and paints the
 * mask, border, corners, a scan line one step lower and the decoder's candidate points. It then
 * schedules the next draw of the box area 20 ms later. Once CameraManager has a box, that box is
 * used, so the overlay lines up with what is decoded. Points arrive from the decode thread and are
 * handed to the UI thread under the view's lock. Each batch is drawn once bright and once more
 * faded.
 */
package com.calsalio.qrcodelib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.calsalio.qrcodelib.camera.CameraManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Drawn over the camera preview: darkens everything outside the scan box, marks the box's corners,
 * sweeps a scan line through it and shows the points the decoder is trying, as a hint to hold the
 * code inside the box.
 */
public final class ViewfinderView extends View {

    /**
     * Milliseconds between animation frames, about 50 redraws a second.
     */
    private static final long ANIMATION_DELAY = 20L;
    /**
     * Cap on candidate points gathered between two draws.
     */
    private static final int MAX_RESULT_POINTS = 20;
    /**
     * Side of the fallback box as a fraction of the shorter view side.
     */
    private static final float FRAMING_RATIO = 0.625f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager cameraManager;

    private final int maskColor = 0x60000000;
    private final int frameColor = 0x7FFFFFFF;
    private final int cornerColor = 0xFF1CB5F5;
    private final int laserColor = 0xFF1CB5F5;
    private final int resultPointColor = 0xC0FFBD21;

    private final int cornerLength;
    private final int cornerWidth;
    private final int laserHeight;
    private final int laserSpeed;

    /**
     * -1 lies outside any box, so the first draw starts the line at the top.
     */
    private int laserTop = -1;
    /**
     * Filled by the decode thread and swapped out by onDraw, both under the lock on this.
     */
    private List<ResultPoint> possibleResultPoints = new ArrayList<>();
    private List<ResultPoint> lastPossibleResultPoints;
    /**
     * Reused by getFrame so onDraw does not allocate a Rect per frame.
     */
    private final Rect defaultFrame = new Rect();

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and turned into pixels once for this display.
        cornerLength = dp(18);
        cornerWidth = dp(4);
        laserHeight = dp(2);
        laserSpeed = dp(3);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    /**
     * The scan box in this view's coordinates: the camera's box once the camera is open (the view
     * covers the preview surface), else a centred square of the same proportion.
     */
    private Rect getFrame() {
        Rect frame = cameraManager == null ? null : cameraManager.getFramingRect();
        if (frame != null) {
            return frame;
        }
        int width = getWidth();
        int height = getHeight();
        // Before layout the view has no size, so onDraw draws nothing and schedules no redraw
        // until something invalidates it again.
        if (width == 0 || height == 0) {
            return null;
        }
        // E.g. a 1080x1920 view gets a 675-pixel box at left 202, top 622, halves rounded down.
        int size = (int) (Math.min(width, height) * FRAMING_RATIO);
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        defaultFrame.set(left, top, left + size, top + size);
        return defaultFrame;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = getFrame();
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();

        // Dark mask outside the box.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // Thin border and thick corners.
        paint.setColor(frameColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        canvas.drawRect(frame, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(cornerColor);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

        // Scan line moving down through the box.
        if (laserTop < frame.top || laserTop > frame.bottom - laserHeight) {
            laserTop = frame.top;
        } else {
            laserTop += laserSpeed;
        }
        paint.setColor(laserColor);
        // Inset by the corner width so the line does not cover the corner marks.
        canvas.drawRect(frame.left + cornerWidth, laserTop, frame.right - cornerWidth, laserTop + laserHeight, paint);

        drawResultPoints(canvas, frame);

        // Only the box area is invalidated, since the mask outside it does not change between
        // frames.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    private void drawResultPoints(Canvas canvas, Rect frame) {
        Rect previewFrame = cameraManager == null ? null : cameraManager.getFramingRectInPreview();
        if (previewFrame == null || previewFrame.width() == 0 || previewFrame.height() == 0) {
            return;
        }
        // Maps preview pixels to screen pixels, e.g. a 300-pixel preview box drawn 675 pixels wide
        // gives scaleX 2.25.
        float scaleX = frame.width() / (float) previewFrame.width();
        float scaleY = frame.height() / (float) previewFrame.height();
        List<ResultPoint> currentPossible;
        List<ResultPoint> currentLast;
        // The points gathered since the last draw are drawn bright now and kept as the faded set
        // for the next draw, while the decode thread fills a fresh list. With none gathered, the
        // faded set is dropped.
        synchronized (this) {
            currentPossible = possibleResultPoints;
            currentLast = lastPossibleResultPoints;
            if (currentPossible.isEmpty()) {
                lastPossibleResultPoints = null;
                currentPossible = Collections.emptyList();
            } else {
                possibleResultPoints = new ArrayList<>(5);
                lastPossibleResultPoints = currentPossible;
            }
        }
        paint.setColor(resultPointColor);
        // Points are relative to the cropped box of the frame the decoder worked on.
        for (ResultPoint point : currentPossible) {
            canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY, dp(3), paint);
        }
        if (currentLast != null) {
            // The older set is drawn smaller at lower alpha, and full alpha is restored afterwards
            // for the next draw.
            paint.setAlpha(0x50);
            for (ResultPoint point : currentLast) {
                canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY, dp(2), paint);
            }
            paint.setAlpha(0xFF);
        }
    }

    /**
     * Redraws the viewfinder, e.g. when scanning starts again.
     */
    public void drawViewfinder() {
        invalidate();
    }

    /**
     * Called from the decode thread with a point of a code it is reading.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        // Locks the same monitor as the swap in drawResultPoints, since this runs on the decode
        // thread.
        synchronized (this) {
            possibleResultPoints.add(point);
            int size = possibleResultPoints.size();
            // Past 20 points the oldest are dropped so that the newest 10 remain: at 21 points, 11
            // are removed.
            if (size > MAX_RESULT_POINTS) {
                possibleResultPoints.subList(0, size - MAX_RESULT_POINTS / 2).clear();
            }
        }
    }
}
