/*
 * Registers a module with the server from a background worker thread. onRegister stores the
 * module, sets the shared step to BIND and calls wake(). The worker sends the bind request,
 * switches to GETBINDSTATE once a device id comes back, and then polls until bind-state data
 * arrives and the listener is told of success. The worker holds lock for its whole loop and
 * releases it only inside wait, so the HTTP callbacks do not notify it directly; wake() makes a
 * helper thread take the lock and call notifyAll.
 */
package com.calsalio.ble.wifi.api;

import android.text.TextUtils;

import com.calsalio.module.api.callback.IHeTHttpApi;
import com.calsalio.module.api.callback.IHttpCallback;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.callback.OnModuleRegisterListener;
import com.calsalio.module.util.Logc;

public class BleWiFiRegisterApi {

    private IHeTHttpApi httpApi;

    private OnModuleRegisterListener onModuleRegisterListener;

    private ModuleBean bean;

    private String deviceId;

    /**
     * Written by onRegister, the callbacks and the worker; the worker reads it once per loop pass,
     * so setting it and then calling wake() moves the flow on.
     */
    private ApRegisterStep step;

    /**
     * wake is the helper thread; it is created on the first wake() call and interrupted on later
     * calls.
     */
    private Thread checkThread = null;
    private Thread wake = null;
    /**
     * Zero-length array used only as the monitor for wait and notifyAll.
     */
    private byte[] lock = new byte[0];
    /**
     * Cleared on success or release(); both the worker loop and the helper loop stop when they
     * next check it.
     */
    private boolean running = true;
    private int interval = 1000;
    /**
     * Set when a request is sent (start) and when a callback finishes (end); both are reset to 0
     * after each cycle.
     */
    private long start = System.currentTimeMillis();
    private long end = System.currentTimeMillis();

    public BleWiFiRegisterApi(OnModuleRegisterListener onModuleRegisterListener, IHeTHttpApi api) {
        this.step = ApRegisterStep.WAIT;
        this.httpApi = api;
        this.onModuleRegisterListener = onModuleRegisterListener;
        // An InterruptedException from any wait, including those inside bind() and getBindState(),
        // leaves the loop through the outer catch and ends the thread.
        this.checkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (lock) {
                        while (running) {
                            switch (step) {
                                case BIND:
                                    bind();
                                    break;
                                case GETBINDSTATE:
                                    getBindState();
                                    break;
                                case WAIT:
                                    lock.wait();
                                    break;
                                case EXIT:
                                    running = false;
                                    return;
                                default:
                                    break;
                            }

                        }

                    } // synchronized

                } catch (InterruptedException e) {
                }
            }
        });
        this.checkThread.start();
    }

    /**
     * Starts binding the given module.
     */
    public void onRegister(ModuleBean mb) {
        // Without a module or HTTP client, the step stays WAIT and the listener gets failure code
        // 1.
        if (mb == null || this.httpApi == null) {
            String msg = "onRegister error,ModuleBean:" + mb + " httpApi:" + httpApi;
            Logc.e(msg);
            this.onModuleRegisterListener.onRegisterFailed(1, new Exception(msg));
            return;
        }
        bean = mb;
        this.step = ApRegisterStep.BIND;
        this.wake();
    }

    /**
     * Sends one bind request and then waits until a callback calls wake(). The cycle is then
     * padded to interval: if the request took 300 ms, the worker waits another 700 ms. An empty
     * response reports failure code 1 but leaves the step at BIND, so the request is sent again
     * after the pause.
     */
    private void bind() throws InterruptedException {
        start = System.currentTimeMillis();
        // end starts equal to start, so a wake-up before any callback counts as zero elapsed time
        // and gives the full 1000 ms pause.
        end = System.currentTimeMillis();
        String productId = String.valueOf(bean.getProductId());
        String devMacAdd = bean.getDevMacAddr();
        String bindCode = bean.getBindCode();

        if (onModuleRegisterListener != null) {
            onModuleRegisterListener.onRegiterState(24, "dev bindding info...");
        }

        this.httpApi.bindForBindCode(productId, devMacAdd, bindCode, new IHttpCallback<String>() {
            @Override
            public void onResponse(String data) {
                if (TextUtils.isEmpty(data)) {
                    onModuleRegisterListener.onRegisterFailed(1, new Exception("deviceId is null"));
                } else {
                    deviceId = data;
                    if (step != ApRegisterStep.GETBINDSTATE) {
                        step = ApRegisterStep.GETBINDSTATE;
                        wake();
                    }
                }
            }

            @Override
            public void onComplete() {
                end = System.currentTimeMillis();
                wake();
            }

            @Override
            public void onFailed(int code, Throwable e) {
                Logc.e("bind.code:" + code + "," + e.getMessage());
                end = System.currentTimeMillis();
                wake();
            }
        });

        // wait releases lock, which lets the helper thread take it and call notifyAll.
        lock.wait();
        long result = end - start;
        if (result < interval) {
            result = interval - result;
            if (result > 0) {
                lock.wait(result);
            }
        }
        end = 0;
        start = 0;
    }

    /**
     * Polls once per cycle with the device id from bind(). Null data reports failure code -1 and
     * keeps GETBINDSTATE, so polling repeats after the pause; any non-null data counts as a bound
     * device. With an empty deviceId, no request is sent, but the worker still waits for the next
     * wake().
     */
    private void getBindState() throws InterruptedException {
        start = System.currentTimeMillis();
        if (!TextUtils.isEmpty(deviceId)) {
            this.httpApi.getBindState(deviceId, new IHttpCallback<Object>() {
                @Override
                public void onResponse(Object data) {
                    if (data == null) {
                        onModuleRegisterListener.onRegisterFailed(-1, new Exception("getBindState get null data"));
                    } else {
                        // 设备绑定成功
                        running = false;
                        // Cleared before the listener hears of success, so once the worker
                        // resumes, its loop sends no further poll.
                        step = ApRegisterStep.EXIT;
                        wake();
                        onModuleRegisterListener.onRegisterSucess(data);
                    }
                }

                @Override
                public void onComplete() {
                    end = System.currentTimeMillis();
                    wake();
                }

                @Override
                public void onFailed(int code, Throwable e) {
                    Logc.e("getBindState.code:" + code + "," + e.getMessage());
                    end = System.currentTimeMillis();
                    wake();
                }
            });
        }
        lock.wait();
        long result = end - start;
        if (result < interval) {
            result = interval - result;
            if (result > 0) {
                lock.wait(result);
            }
        }
        end = 0;
        start = 0;
    }

    /**
     * The helper takes lock, calls notifyAll and then waits itself. A later call interrupts that
     * wait, the helper catches it and loops to notify again, and it stops once running is false.
     */
    private void wake() {
        if (wake != null) {
            wake.interrupt();
        } else {
            wake = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        while (running) {
                            lock.notifyAll();
                            if (running) {
                                try {
                                    lock.wait();
                                } catch (InterruptedException e) {
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
            }, "checkBindState-");
            wake.start();
        }
    }

    /**
     * The worker's current wait throws InterruptedException, which ends its run method.
     */
    public void release() {
        running = false;
        if (checkThread != null) {
            checkThread.interrupt();
        }
    }

    enum ApRegisterStep {
        BIND, GETBINDSTATE, WAIT, EXIT
    }
}
