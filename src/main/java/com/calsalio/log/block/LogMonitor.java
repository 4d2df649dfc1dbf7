/*
 * Captures the main thread's stack from a background HandlerThread when a main-thread message runs
 * too long. start posts a delayed dump on the monitor handler and stop removes it, so a dump runs
 * only if stop has not arrived within DEFAULT_DURATION. Each dump reposts itself, refreshing the
 * stack every second until stop is called.
 */
package com.calsalio.log.block;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 类说明：主线程卡顿监测
 * 主线程开始处理一条消息时 start，处理完 stop。消息处理超过 DEFAULT_DURATION 还没结束，
 * 就在监测线程里抓取主线程的堆栈，之后每隔 DEFAULT_DURATION 再抓一次，保留最近的一次。
 */
public class LogMonitor {

    /**
     * 默认卡顿阈值，毫秒
     */
    public static final int DEFAULT_DURATION = 1000;

    private static final Object LOCK = new Object();
    private static Handler mMonitorHandler;
    /**
     * Written on the monitor thread and read on the main thread, hence volatile. It is never
     * reset, so it keeps the latest dump even after later fast messages.
     */
    private static volatile StringBuilder mStackTrace;

    private static final Runnable mDumpRunnable = new Runnable() {
        @Override
        public void run() {
            StringBuilder builder = new StringBuilder();
            for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
                builder.append(element.toString()).append("\n");
            }
            mStackTrace = builder;
            getHandler().postDelayed(this, DEFAULT_DURATION);
        }
    };

    private static Handler getHandler() {
        synchronized (LOCK) {
            if (mMonitorHandler == null) {
                HandlerThread thread = new HandlerThread("HetLogMonitor");
                thread.start();
                mMonitorHandler = new Handler(thread.getLooper());
            }
            return mMonitorHandler;
        }
    }

    /**
     * 主线程开始处理消息
     */
    public static void start() {
        getHandler().postDelayed(mDumpRunnable, DEFAULT_DURATION);
    }

    /**
     * 主线程处理完消息
     */
    public static void stop() {
        getHandler().removeCallbacks(mDumpRunnable);
    }

    /**
     * 最近一次卡顿时主线程的堆栈，还没有发生过卡顿时为 null
     */
    public static StringBuilder getStackTrace() {
        return mStackTrace;
    }
}
