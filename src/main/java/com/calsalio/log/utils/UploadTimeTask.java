/*
 * Runs one TimerTask again and again at a fixed period on a background Timer; start and stop are
 * synchronized, and a second start while running is ignored.
 */
package com.calsalio.log.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 类说明：按固定间隔重复执行任务的定时器
 */
public class UploadTimeTask {

    private final long mPeriod;
    private final TimerTask mTask;
    private Timer mTimer;

    /**
     * @param period 间隔，毫秒；首次执行也在一个间隔之后
     * @param task   要执行的任务
     */
    public UploadTimeTask(long period, TimerTask task) {
        mPeriod = period;
        mTask = task;
    }

    public synchronized void start() {
        if (mTimer != null) {
            return;
        }
        // A daemon timer thread does not keep the process alive on its own.
        mTimer = new Timer("HetLogUploadTimer", true);
        // Delay and period are the same, so with a period of 60000 the first run comes after one
        // minute and then once every minute.
        mTimer.schedule(mTask, mPeriod, mPeriod);
    }

    public synchronized void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
