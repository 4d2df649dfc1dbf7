/*
 * Counts dropped frames with a one-shot Choreographer callback that re-registers itself on every
 * frame. Each frame's timestamp is compared with the previous one, the gap is divided by the
 * display's frame interval, and the result goes to every FrameDataCallback. show and hide both run
 * their work on the main thread, where the static mRunning tracks the one active instance. show
 * stops any earlier instance first.
 */
package com.calsalio.log.frame;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：帧率监测
 * 在主线程注册 Choreographer 帧回调，按屏幕刷新率计算相邻两帧之间丢掉的帧数，
 * 交给 FrameDataCallback。同一时间只有一个监测在运行，show 会替换掉前一个。
 */
public class TinyDancer {

    private static final long NANOS_PER_SECOND = 1000000000L;

    private static TinyDancer mRunning;

    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final List<FrameDataCallback> mCallbacks = new ArrayList<>();

    private long mFrameIntervalNanos;
    private long mPreviousFrameNanos;
    private boolean mEnabled;

    private final Choreographer.FrameCallback mFrameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (!mEnabled) {
                return;
            }
            // The first frame after show has no predecessor, so it only sets the baseline.
            if (mPreviousFrameNanos != 0) {
                long diff = frameTimeNanos - mPreviousFrameNanos;
                // At 60 Hz the interval is 16666666 ns. A 50000000 ns gap gives 50000000 /
                // 16666666 = 3, and 3 minus 1 is 2 dropped frames. A gap shorter than one interval
                // gives -1, which is clamped to 0.
                int droppedFrames = (int) Math.max(0, diff / mFrameIntervalNanos - 1);
                for (FrameDataCallback callback : mCallbacks) {
                    callback.doFrame(mPreviousFrameNanos, frameTimeNanos, droppedFrames);
                }
            }
            mPreviousFrameNanos = frameTimeNanos;
            // Choreographer callbacks fire once, so monitoring continues only by reposting here.
            Choreographer.getInstance().postFrameCallback(this);
        }
    };

    private TinyDancer() {
    }

    public static TinyDancer create() {
        return new TinyDancer();
    }

    public TinyDancer addFrameDataCallback(FrameDataCallback callback) {
        if (callback != null) {
            mCallbacks.add(callback);
        }
        return this;
    }

    /**
     * 开始监测
     */
    public void show(Context context) {
        // Computed on the calling thread, before the main-thread part runs.
        mFrameIntervalNanos = getFrameIntervalNanos(context);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mRunning != null) {
                    mRunning.stop();
                }
                mRunning = TinyDancer.this;
                // Resetting the baseline keeps the gap since an earlier run from being counted as
                // dropped frames.
                mEnabled = true;
                mPreviousFrameNanos = 0;
                Choreographer.getInstance().postFrameCallback(mFrameCallback);
            }
        });
    }

    /**
     * 停止监测
     */
    public static void hide(Context context) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mRunning != null) {
                    mRunning.stop();
                    mRunning = null;
                }
            }
        });
    }

    private void stop() {
        // Clearing mEnabled also stops a callback already in flight from reposting itself.
        mEnabled = false;
        Choreographer.getInstance().removeFrameCallback(mFrameCallback);
    }

    private static long getFrameIntervalNanos(Context context) {
        float refreshRate = 60f;
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm == null ? null : wm.getDefaultDisplay();
            if (display != null && display.getRefreshRate() > 0) {
                refreshRate = display.getRefreshRate();
            }
        }
        // Falls back to 60 Hz when there is no context or the display reports no positive rate. At
        // 120 Hz the interval is 8333333 ns.
        return (long) (NANOS_PER_SECOND / refreshRate);
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }
}
