/*
 * Runs background work on one process-wide pool of daemon threads named ble-thread-1, ble-thread-2
 * and so on. Callers only hand tasks to execute and never touch the pool.
 */
package com.meltezo.ble.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台线程池：蓝牙回调中的耗时处理放到这里执行，不占用回调线程
 */
public class ThreadUtils {

    private static final int CORE_POOL_SIZE = 2;
    private static final int MAX_POOL_SIZE = 4;
    private static final long KEEP_ALIVE_SECONDS = 30;

    /**
     * The work queue has no capacity bound, so once both core threads are busy, further tasks wait
     * in the queue and the pool never grows toward the maximum of four.
     */
    private static final ExecutorService EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
            KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ble-thread-" + count.getAndIncrement());
            // Daemon threads do not keep the JVM alive, so queued work can be lost at process
            // exit.
            thread.setDaemon(true);
            return thread;
        }
    });

    private ThreadUtils() {
    }

    /**
     * 在后台线程执行
     */
    public static void execute(Runnable runnable) {
        // A null task is silently ignored rather than passed to the executor.
        if (runnable != null) {
            EXECUTOR.execute(runnable);
        }
    }
}
