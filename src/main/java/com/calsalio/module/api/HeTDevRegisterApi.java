/*
 * Drives a device registration through three HTTP steps (fetch server config, bind by MAC and
 * product id, then poll bind state) on one background thread that sleeps on the lock monitor
 * between steps. The step field selects the work. HTTP callbacks store results, advance the step
 * and call wake(), whose helper thread calls notifyAll on the lock so the step thread resumes.
 * Once binding returns a user key, a second thread repeatedly sends UDP config data to the device.
 * startRegister must be called to leave the initial WAIT step, and release stops the threads.
 */
package com.calsalio.module.api;

import android.text.TextUtils;

import com.calsalio.module.api.callback.IHeTHttpApi;
import com.calsalio.module.api.callback.IHttpCallback;
import com.calsalio.module.api.callback.ISocketUdpApi;
import com.calsalio.module.bean.BindSucessBean;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.bean.ServerInfoBean;
import com.calsalio.module.callback.OnModuleRegisterListener;
import com.calsalio.module.util.Logc;
import com.calsalio.module.util.ModuleCommand;

import java.io.IOException;

/**
 * 用于Android手机端sdk      管理设备注册
 */

public class HeTDevRegisterApi {
    private IHeTHttpApi httpApi;
    private OnModuleRegisterListener onModuleRegisterListener;
    protected ISocketUdpApi socketUdpApi;
    private Thread checkThread = null;
    private Thread udpThread = null;
    private Thread wake = null;
    /**
     * Zero-length array used only as the monitor shared by the step thread, the wake helper and
     * the timed waits.
     */
    private byte[] lock = new byte[0];
    private boolean running = true;
    private ModuleBean bean;
    /**
     * Minimum length in milliseconds of each HTTP step cycle, and the period between UDP sends.
     */
    private int interval = 1000;
    private ServerInfoBean serverInfoBean;
    private BindSucessBean bindSucessBean;
    /**
     * Timestamps of a step's request start and last callback; their difference decides how long
     * the step thread pads its wait.
     */
    private long start = System.currentTimeMillis();
    private long end = System.currentTimeMillis();
    /**
     * Starts at WAIT so the step thread blocks until startRegister selects GETBINDCONFIG.
     */
    private RegisterStep step = RegisterStep.WAIT;

    public HeTDevRegisterApi(OnModuleRegisterListener onModuleRegisterListener, IHeTHttpApi httpApi, ISocketUdpApi api) {
        this.httpApi = httpApi;
        this.onModuleRegisterListener = onModuleRegisterListener;
        this.socketUdpApi = api;
        // The step thread holds the lock for its whole life and gives it up only inside wait
        // calls, so callbacks and wake() can run meanwhile.
        checkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (lock) {
                        while (running) {
                            switch (step) {
                                case GETBINDCONFIG:
                                    getBindConfig();
                                    break;
                                case BIND:
                                    bind();
                                    break;
                                case GETBINDSTATE:
                                    getBindState();
                                    break;
                                case WAIT:
                                    // After a step method returns, the loop re-reads step, so the
                                    // same step repeats until a callback changes it.
                                    lock.wait();
                                    break;
                                // EXIT returns from run, ending the step thread.
                                case EXIT:
                                    running = false;
                                    return;
                                default:
                                    break;
                            }
                        }
                    }
                } catch (InterruptedException e) {

                }
            }
        });
        checkThread.start();
    }

    private void createUdpThread() {
        udpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The payload is built once before the loop; if any bean is missing,
                    // encodeData returns null and the loop never runs.
                    byte[] body = encodeData(bean, serverInfoBean, bindSucessBean);
                    while (running && body != null) {
                        if (socketUdpApi != null && bean != null) {
                            // Selects command 0x0200 when the device protocol head is 0x5A and
                            // 0x4010 otherwise, the same head test encodeData passes as a flag.
                            if (bean.getProtocolHead() == 0x5A) {
                                socketUdpApi.send(bean, (short) 0x0200, body);
                            } else {
                                socketUdpApi.send(bean, (short) 0x4010, body);
                            }
                        }
                        // release() interrupts this sleep, which ends the thread through the
                        // catch.
                        Thread.sleep(interval);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        udpThread.start();
    }

    /*************************************************************
     * step:1 fetch server config
     **************************************************************/
    private void getBindConfig() throws InterruptedException {
        // Both timestamps start equal, so if no callback updates end, the elapsed time reads as
        // zero and the full interval is waited.
        start = System.currentTimeMillis();
        end = System.currentTimeMillis();
        httpApi.getBindConfig(new IHttpCallback<ServerInfoBean>() {
            @Override
            public void onResponse(ServerInfoBean bean) {
                if (bean == null) {
                    onModuleRegisterListener.onRegisterFailed(1, new Exception("serverInfoBean is null"));
                } else {
                    serverInfoBean = bean;
                    // The guard skips re-setting the step and waking again when the step has
                    // already moved to BIND.
                    if (step != RegisterStep.BIND) {
                        step = RegisterStep.BIND;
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
                if (onModuleRegisterListener != null) {
                    onModuleRegisterListener.onRegiterState(code, e.getMessage());
                }
            }
        });

        // Releases the lock until the wake helper's notifyAll arrives, normally triggered by one
        // of the callbacks above.
        lock.wait();
        long waitTime = this.end - this.start;
        // Pads each cycle to at least interval: a reply after 300 ms gives waitTime 300, so the
        // thread waits another 700 ms before the loop retries or advances.
        if (waitTime < interval) {
            waitTime = interval - waitTime;
            if (waitTime > 0) {
                lock.wait(waitTime);
            }
        }
        // Cleared so the next step starts from fresh timestamps.
        end = 0;
        start = 0;
    }

    /**
     * step:2
     */
    private void bind() throws InterruptedException {
        start = System.currentTimeMillis();
        end = System.currentTimeMillis();
        // Requires startRegister to have set bean; the product id and MAC identify the device to
        // the bind request.
        int pid = bean.getProductId();
        String mac = bean.getDevMacAddr();
        httpApi.bind(mac, pid, new IHttpCallback<BindSucessBean>() {
            @Override
            public void onResponse(BindSucessBean bean) {
                if (bean == null) {
                    onModuleRegisterListener.onRegisterFailed(1, new Exception("deviceId is null"));
                } else {
                    bindSucessBean = bean;

                    if (step != RegisterStep.GETBINDSTATE) {
                        step = RegisterStep.GETBINDSTATE;
                        wake();
                    }
                    // Starts UDP sending of the server address and user key as soon as the bind
                    // reply carries them, while state polling goes on.
                    createUdpThread();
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
                if (onModuleRegisterListener != null) {
                    onModuleRegisterListener.onRegiterState(code, e.getMessage());
                }
            }
        });
        lock.wait();
        long waitTime = this.end - this.start;
        if (waitTime < interval) {
            waitTime = interval - waitTime;
            if (waitTime > 0) {
                lock.wait(waitTime);
            }
        }
        end = 0;
        start = 0;

    }

    /**
     * step:3
     */
    private void getBindState() throws InterruptedException {
        start = System.currentTimeMillis();

        // Without a device id no request is sent, but the thread still waits on the lock below
        // until notified.
        if (bindSucessBean != null && !TextUtils.isEmpty((bindSucessBean.getDeviceId()))) {
            httpApi.getBindState(bindSucessBean.getDeviceId(), new IHttpCallback() {
                @Override
                public void onResponse(Object data) {
                    if (data == null) {
                        onModuleRegisterListener.onRegisterFailed(-1, new Exception("getBindState get null data"));
                    } else {
                        // Clearing running and setting EXIT ends the step loop, the UDP loop and
                        // the wake helper; release then interrupts any of them still blocked.
                        running = false;
                        step = RegisterStep.EXIT;
                        wake();
                        if (onModuleRegisterListener != null) {
                            // State code 24 marks success, paired with 23 sent by startRegister.
                            onModuleRegisterListener.onRegiterState(24, "dev bind sucess...");
                        }
                        onModuleRegisterListener.onRegisterSucess(data);
                        release();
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
                    if (onModuleRegisterListener != null) {
                        onModuleRegisterListener.onRegiterState(code, e.getMessage());
                    }
                }
            });
        }

        lock.wait();
        long waitTime = this.end - this.start;
        if (waitTime < interval) {
            waitTime = interval - waitTime;
            if (waitTime > 0) {
                lock.wait(waitTime);
            }
        }
        end = 0;
        start = 0;
    }


    /**
     * The first call starts a helper thread that notifies all lock waiters and then waits itself.
     * Later calls interrupt that helper, whose caught InterruptedException sends it round the loop
     * to notify again once it regains the lock.
     */
    private void wake() {
        if (wake == null) {
            wake = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        while (running) {
                            lock.notifyAll();
                            if (!running) {
                                break;
                            }
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            }, "checkBindState-");
            wake.start();
        } else {
            wake.interrupt();
        }
    }


    /**
     * Returns 1 and reports failure when the module bean or HTTP API is missing. Otherwise it
     * stores the bean, moves the step thread to GETBINDCONFIG, reports state 23 and returns 0.
     */
    public int startRegister(ModuleBean mb) {
        if (mb == null || httpApi == null) {
            String msg = "onRegister error,ModuleBean:" + mb + " httpApi:" + httpApi;
            Logc.e(msg);
            onModuleRegisterListener.onRegisterFailed(1, new Exception(msg));
            return 1;
        }

        bean = mb;
        step = RegisterStep.GETBINDCONFIG;
        if (onModuleRegisterListener != null) {
            onModuleRegisterListener.onRegiterState(23, "dev bindding info...");
        }
        wake();
        return 0;
    }

    /**
     * Interrupting the step thread makes its wait throw, which exits run; the UDP and wake threads
     * stop on interrupt or because running is false.
     */
    public void release() {
        running = false;
        if (checkThread != null) {
            checkThread.interrupt();
        }

        if (udpThread != null) {
            udpThread.interrupt();
        }
        if (wake != null) {
            wake.interrupt();
        }
    }

    enum RegisterStep {
        GETBINDCONFIG, BIND, GETBINDSTATE, WAIT, EXIT;
    }

    /**
     * 组装一个model配网数据
     */
    private byte[] encodeData(ModuleBean tmp, ServerInfoBean serverInfoBean, BindSucessBean bindSucessBean) {
        if (tmp == null) {
            if (onModuleRegisterListener != null) {
                onModuleRegisterListener.onRegiterState(-1, "encodeData ModuleBean is null");
            }
            return null;
        }
        if (serverInfoBean == null) {
            if (onModuleRegisterListener != null) {
                onModuleRegisterListener.onRegiterState(-1, "encodeData serverInfoBean is null");
            }
            return null;
        }
        if (bindSucessBean == null) {
            if (onModuleRegisterListener != null) {
                onModuleRegisterListener.onRegiterState(-1, "encodeData userKey is null");
            }
            return null;
        }

        try {
            // Casting the port to short keeps its low 16 bits, so a port such as 40000 becomes a
            // negative short value.
            byte[] data = ModuleCommand.packageHetDevConfigData(tmp.getIp(), serverInfoBean.getServerIp(), (short) serverInfoBean.getServerPort(), bindSucessBean.getUserKey(), tmp.getProtocolHead() == 0x5A);
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            if (onModuleRegisterListener != null) {
                onModuleRegisterListener.onRegiterState(-1, e.getMessage());
            }
            return null;
        }
    }
}
