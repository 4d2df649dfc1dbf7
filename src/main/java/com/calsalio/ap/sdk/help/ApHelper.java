/*
 * Drives device provisioning from one background thread that loops over a step machine: scan for
 * Wi-Fi, join the device hotspot, then join the router. Public calls such as startScan(),
 * connect(), connRouter() and reconnect() only change step through switchMode(), which wakes the
 * loop by way of a helper thread that notifies lock. The loop holds lock for its whole run and
 * lets go of it only while parked in WAIT. Subclasses do the real work in the abstract hooks, and
 * release() stops both threads.
 */
package com.calsalio.ap.sdk.help;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.calsalio.module.util.Logc;

/**
 *
 *          配置设备时，设备热点连接管理器
 */
public abstract class ApHelper {

    protected OnRouterConnectListener onRouterConnectListener;
    protected OnApConnectListener onApConnectListener;

    protected OnApScanListener onApScanListener;

    //通过ScanResult获取搜索到所需要配置的SSid信息

    protected ScanResult devScanResult;

    protected ScanResult routerScanResult;

    /**
     * Starts at SCANNING, so scanning begins as soon as the constructor starts scanThread, even
     * before startScan() is called.
     */
    protected ApStep step = ApStep.SCANNING;

    protected Context context;

    protected String filter = "";

    protected int type = 0;

    private Thread scanThread;
    private Thread wake = null;
    /**
     * Zero-length array used only as a monitor: process() holds it and waits on it in WAIT, and
     * the wake thread notifies it.
     */
    private byte[] lock = new byte[0];

    private boolean running = true;

    /**
     * Each pass runs the hook for the current step, and only CONNECT moves itself to WAIT
     * afterward. So the SCANNING and CONNROUTER hooks run again and again until a public call or
     * the hook itself changes step.
     */
    private void process() {
        try {
            synchronized (lock) {
                while (running) {
                    switch (step) {
                        case SCANNING:
                            try {
                                onWiFiScan();
                            } catch (InterruptedException e) {
                                // An interrupt inside a hook is swallowed and the loop goes on;
                                // after release() running is false, so the loop then exits.
                                e.printStackTrace();
                            }
                            break;
                        case CONNECT:
                            try {
                                onWiFiConnect(apssid, appassword);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // On the AP now: wait for connRouter() or reconnect() instead of joining it again.
                            synchronized (this) {
                                if (step == ApStep.CONNECT) step = ApStep.WAIT;
                            }
                            break;
                        case CONNROUTER:
                            try {
                                onRouterConnect();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            break;
                        case EXIT:
                            running = false;
                            break;
                        case WAIT:
                            // Gives up lock until the wake thread notifies; an interrupt here
                            // instead ends process() through the outer catch.
                            lock.wait();
                            break;
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    public void setOnRouterConnectListener(OnRouterConnectListener onRouterConnectListener) {
        this.onRouterConnectListener = onRouterConnectListener;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The first call creates the wake thread, which notifies lock; later calls interrupt it, so
     * its wait throws and it loops round to notify again. It can only notify while the loop waits,
     * and a loop busy in a hook sees the new step once that hook returns.
     */
    private void switchMode(ApStep nStep) {
        synchronized (this) {
            this.step = nStep;
        }
        if (wake != null) {
            wake.interrupt();
        } else {
            wake = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        while (true) {
                            lock.notifyAll();
                            if (!running)
                                break;
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }, "switchMode-");
            wake.start();
        }
    }

    public void setRouter(String ssid, String password) {
        onRouterInfo(ssid, password);
    }

    /**
     * running is cleared before the interrupts so both threads see it on their next check; EXIT
     * gives the loop a second way out.
     */
    public void release() {
        running = false;
        if (scanThread != null) {
            step = ApStep.EXIT;
            scanThread.interrupt();
            scanThread = null;
        }
        if (wake != null) {
            wake.interrupt();
            wake = null;
        }
        Logc.i("ApHelper release");
    }


    public String getRouterssid() {
        return routerssid;
    }

    public String getRouterpassword() {
        return routerpassword;
    }

    protected String routerssid;
    protected String routerpassword;

    public ScanResult getDevScanResult() {
        return devScanResult;
    }

    public ScanResult getRouterScanResult() {
        return routerScanResult;
    }

    //初始化AP发现
    public ApHelper(Context context) {
        Logc.i("ApHelper Create");
        this.context = context;
        // init() runs before scanThread starts, so the first onWiFiScan() can use what init()
        // built.
        init();
        scanThread = new Thread(new Runnable() {
            @Override
            public void run() {
                process();
            }
        });
        scanThread.start();
    }

    abstract void init();

    public abstract boolean isApConnected();


    protected abstract void onRouterInfo(String ssid, String password);


    protected abstract void onWiFiScan() throws InterruptedException;

    protected abstract void onRouterConnect() throws InterruptedException;

    protected abstract void onWiFiConnect(String ssid, String password) throws InterruptedException;

    public abstract String getDeviceIp();

    public void connRouter() {
        switchMode(ApStep.CONNROUTER);
    }


    public void stopScan() {
        waitfor();
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * 开始Ap搜索
     */
    public void startScan(OnApScanListener onApScanListener) {
        this.onApScanListener = onApScanListener;
        switchMode(ApStep.SCANNING);
    }

    protected void waitfor() {
        this.switchMode(ApStep.WAIT);
    }

    protected String apssid;
    protected String appassword;

    //提交配置WiFi连接到设备端
    public void connect(String ssid, String password, OnApConnectListener onApConnectListener) {
        this.onApConnectListener = onApConnectListener;
        this.apssid = ssid;
        this.appassword = password;
        // Parks the loop before setting CONNECT; state code 21 is reported at once, while the join
        // itself runs later on the loop thread.
        stopScan();
        switchMode(ApStep.CONNECT);
        if (null != onApConnectListener) {
            onApConnectListener.onApConnState(21, "config dev...");
        }
    }

    /**
     * Reruns the hotspot join, which left step at WAIT when it finished; the result is always
     * false.
     */
    public boolean reconnect() {
        if (step != ApStep.CONNECT) {
            switchMode(ApStep.CONNECT);
        }
        return false;
    }
}
