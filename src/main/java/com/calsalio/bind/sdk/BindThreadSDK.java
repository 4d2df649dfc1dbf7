/*
 * Runs one background thread that reports timed progress for a scan step and a bind step to a
 * subclass. The thread holds a lock while it loops over the current step. In SCAN or BIND it
 * increments a counter, reports it through the abstract callbacks and waits one interval; in WAIT
 * it blocks until mode changes the step and wakes it. scanForUi and bindForUi reset the counters
 * and start a step, idle pauses the thread, and destroy ends it.
 */
package com.calsalio.bind.sdk;

import com.calsalio.bind.util.BindConst;

/**
 * <p>描述：线程管理类，主要是每次搜索设备时可与产品设定等待时间与进度</p>
 */
public abstract class BindThreadSDK {
    /**
     * 线程是否运行
     */
    protected boolean running = true;

    /**
     * Monitor for the worker thread's waits and for the notifyAll in mode.
     */
    private byte[] lock = new byte[]{};
    /**
     * 绑定线程
     */
    public Thread bindThread = null;


    /**
     * 扫描流逝
     */
    private float scanTimeCount = 0;

    /**
     * 配置用时
     */
    private float bindTimeCount = 0;


    /**
     * Starts as WAIT, so the worker blocks until scanForUi or bindForUi is called.
     */
    private BindConst.BindStep step = BindConst.BindStep.WAIT;

    /**
     * 扫描时刷新的间隔
     */
    protected int interval = 1000;
    /**
     * 扫描超时时间
     */
    private int scanTimeout = 100;

    /**
     * 连接超时时间
     */
    private int bindTimeout = 100;

    /**
     * 切换步骤并唤醒线程
     *
     * @param bs
     */
    private void mode(BindConst.BindStep bs) {
        // The step is written before the wake-up. The notifyAll runs on a short-lived thread
        // because it needs the lock, which the worker holds except while waiting.
        step = bs;
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }, "bind").start();


    }

    /**
     * Called on the worker thread while it holds the lock, once per interval.
     */
    protected abstract void onScanProgress(float count, float total);

    protected abstract void onBindProgress(float count, float total);

    /**
     * 线程运行
     */
    public BindThreadSDK() {
        // The thread starts inside this constructor, before any subclass constructor has finished.
        bindThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    synchronized (lock) {

                        while (running) {
                            switch (step) {
                                case SCAN:
                                    // Example: with scanTimeout 100 and interval 1000, counts 1 to
                                    // 100 are reported about a second apart. At 101 the step falls
                                    // back to WAIT and the next pass blocks. A notifyAll from mode
                                    // ends a timed wait early, so a step change applies at once.
                                    if (scanning()) {
                                        lock.wait(interval);
                                    }
                                    break;
                                case BIND:
                                    if (connectting()) {
                                        lock.wait(interval);
                                    }
                                    break;
                                case WAIT:
                                    lock.wait();
                                    break;
                                case EXIT:
                                    running = false;
                                    break;
                            }
                        }

                    }
                } catch (InterruptedException e) {
                    // An interrupt from destroy ends the thread here.
                    e.printStackTrace();
                } finally {
                    // The counters are zeroed however the loop ends.
                    scanTimeCount = 0;
                    bindTimeCount = 0;
                }
            }
        }, "BindThreadSDK");
        bindThread.start();

    }


    /**
     * 扫描操作
     *
     * @return
     */
    private boolean scanning() {
        scanTimeCount++;
        if (scanTimeCount > scanTimeout) {
            step = BindConst.BindStep.WAIT;
            return false;
        }
        onScanProgress(scanTimeCount, scanTimeout);

        return true;
    }


    /**
     * 连接
     *
     * @return
     */
    private boolean connectting() {
        bindTimeCount++;
        if (bindTimeCount > bindTimeout) {
            step = BindConst.BindStep.WAIT;
            return false;
        }

        onBindProgress(bindTimeCount, bindTimeout);


        return true;
    }

    /**
     * 注册
     *
     * @return
     */
    private boolean registting() {
        bindTimeCount++;
        if (bindTimeCount > bindTimeout) {
            step = BindConst.BindStep.WAIT;
            return false;
        }

        onBindProgress(bindTimeCount, bindTimeout);

        return true;
    }


    public void setInterval(int interval) {
        // Zero or negative values are ignored, and the previous interval is kept.
        if (interval <= 0) {
            return;
        }
        this.interval = interval;
    }

    public void setScanTimeout(int scanTimeout) {
        // No check is made here; a timeout of 0 returns to WAIT on the first count without
        // reporting progress.
        this.scanTimeout = scanTimeout;
    }

    public void setBindTimeout(int bindTimeout) {
        this.bindTimeout = bindTimeout;
    }

    /**
     * 启动扫描进度
     */
    protected void scanForUi() {
        // The counters are reset before the step switches, so a new scan counts again from 1.
        scanTimeCount = 0;
        bindTimeCount = 0;
        mode(BindConst.BindStep.SCAN);
    }

    /**
     * 绑定进度
     */
    protected void bindForUi() {
        scanTimeCount = 0;
        bindTimeCount = 0;
        mode(BindConst.BindStep.BIND);
    }

    /**
     * 空闲
     */
    protected void idle() {
        mode(BindConst.BindStep.WAIT);
    }


    protected void destroy() {
        // Clearing running, interrupting the thread and switching to EXIT each stop the loop,
        // whether the worker is waiting or between passes.
        running = false;
        scanTimeCount = 0;
        bindTimeCount = 0;
        if (bindThread != null) {
            bindThread.interrupt();
        }
        mode(BindConst.BindStep.EXIT);


    }
}
