/*
 * Runs Zigbee sub-device binding as a polling state machine on one worker thread. onRegister
 * validates the args, records the device id, product id and the known sub-device list, then sets
 * CONFSET and wakes the worker. The worker resends a config command until one gets a response,
 * then switches to GETDEVS and polls the device list until processDevList sees a new or rebound
 * sub-device. On success it stops the loop, sends a closing config command and reports success
 * when that call completes. All waiting uses one shared lock, and callbacks wake the worker
 * through a helper notifier thread.
 */
package com.dev.bind.ui.module.zigbee.http;

import android.text.TextUtils;

import com.dev.bind.ui.module.zigbee.ZigbeeTester;
import com.dev.bind.ui.module.zigbee.bean.ZigbeeSubBean;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.module.api.callback.IHeTHttpApi;
import com.calsalio.module.api.callback.IHttpCallback;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.callback.OnModuleRegisterListener;
import com.calsalio.module.util.Logc;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class HeTZigbeeSubRegister {

    /**
     * CONFSET retries the config command, GETDEVS polls the device list, WAIT parks the worker
     * until woken and EXIT ends the loop.
     */
    enum ApRegisterStep {
        /**
         * 配置ap
         */
        CONFSET,
        /**
         * 获取绑定信息
         */
        GETDEVS,

        WAIT, EXIT
    }

    private Thread checkThread = null;
    private Thread wake = null;
    /**
     * Shared monitor; the worker holds it for its whole loop and only gives it up inside wait
     * calls.
     */
    private byte[] lock = new byte[0];
    /**
     * Cleared on success or release; the worker and notifier loops both end once they next check
     * it.
     */
    private boolean running = true;
    private IHeTHttpApi httpApi;
    /**
     * Minimum length in milliseconds of each confSet or getDevs cycle, which spaces out the
     * requests.
     */
    private int interval = 1000;
    private long start = System.currentTimeMillis();
    private long end = System.currentTimeMillis();
    private OnModuleRegisterListener onModuleRegisterListener;
    private String deviceId;
    private int productId;
    private List<DeviceBean> zigSubLists;
    private ApRegisterStep step = ApRegisterStep.WAIT;
    /**
     * Counts configSet failures caused by UnknownHostException; reset on a response and on each
     * onRegister.
     */
    private int bindFailCount = 0;

    public HeTZigbeeSubRegister(OnModuleRegisterListener listener, IHeTHttpApi httpApi) {
        this.httpApi = httpApi;
        this.onModuleRegisterListener = listener;
        // The worker starts in WAIT and sleeps until onRegister sets CONFSET and calls wake; each
        // pass runs one step, so CONFSET and GETDEVS repeat until a callback changes step.
        checkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (lock) {
                        while (running) {
                            switch (step) {
                                case CONFSET:
                                    confSet();
                                    break;
                                case GETDEVS:
                                    getDevs();
                                    break;
                                case WAIT:
                                    lock.wait();
                                    break;
                                case EXIT:
                                    running = false;
                                    return;
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        checkThread.start();
    }

    /**
     * Expects a ZigbeeSubBean as args whose device has a non-empty id; missing input fails with
     * code 1 and a wrong args type with code 2, and in those cases the worker is not woken.
     */
    public void onRegister(ModuleBean moduleBean) {
        bindFailCount = 0;
        if (moduleBean != null && httpApi != null) {
            Object arg = moduleBean.getArgs();
            if (arg == null) {
                onModuleRegisterListener.onRegisterFailed(1, new Exception("getArgs is null"));
                return;
            }
            Object data = moduleBean.getData();
            // productId only changes when data is a DevProductBean; otherwise it keeps its earlier
            // value, 0 on first use.
            if (data != null && data instanceof DevProductBean) {
                DevProductBean devProductBean = (DevProductBean) moduleBean.getData();
                if (devProductBean != null) {
                    productId = devProductBean.getProductId();
                }
            }
            if (arg instanceof ZigbeeSubBean) {
                ZigbeeSubBean bean = (ZigbeeSubBean) arg;
                DeviceBean deviceBean = bean.getDevice();
                if (deviceBean != null && !TextUtils.isEmpty(deviceBean.getDeviceId())) {
                    deviceId = deviceBean.getDeviceId();
                } else {
                    onModuleRegisterListener.onRegisterFailed(1, new Exception("device is null"));
                    return;
                }
                zigSubLists = bean.getZigbeeSubDevs();
                step = ApRegisterStep.CONFSET;
                if (onModuleRegisterListener != null) {
                    onModuleRegisterListener.onRegiterState(23, "dev bindding info...");
                }
                // step is set first so the notified worker leaves WAIT and runs confSet.
                wake();
            }else {
                onModuleRegisterListener.onRegisterFailed(2, new Exception("getArgs CASTERROR"));
            }

        } else {
            String error = "onRegister error,ModuleBean:" + moduleBean + " httpApi:" + httpApi;
            Logc.e(error);
            onModuleRegisterListener.onRegisterFailed(1, new Exception(error));
        }
    }

    /**
     * Sends one config command, blocks until a callback wakes the worker, then pads the cycle to
     * interval: a failure after 300 ms makes diff 300 and adds a 700 ms wait, while a 1500 ms
     * reply adds none.
     */
    private void confSet() throws InterruptedException {
        start = System.currentTimeMillis();
        end = System.currentTimeMillis();
        // typ 为设备 productId
        String content = "{\"zg\":{\"bdb\":1,\"mnu\":525,\"typ\":"+productId+",\"pro\":1,\"cmd\":1}}";
        httpApi.configSet(deviceId, content, new IHttpCallback<Object>() {
            @Override
            public void onResponse(Object s) {
                bindFailCount = 0;
                if (step != ApRegisterStep.GETDEVS) {
                    step = ApRegisterStep.GETDEVS;
                    wake();
                }
            }

            @Override
            public void onFailed(int i, Throwable throwable) {
                // Only unknown-host failures count and emit state 25; every failure wakes the
                // worker, so the next cycle retries.
                if (throwable instanceof UnknownHostException) {
                    bindFailCount++;
                    if (onModuleRegisterListener != null) {
                        onModuleRegisterListener.onRegiterState(25, String.valueOf(bindFailCount));
                    }
                }
                Logc.e("bind.code:" + i + "," + throwable.getMessage());
                end = System.currentTimeMillis();
                wake();
            }

            @Override
            public void onComplete() {
                end = System.currentTimeMillis();
                wake();
            }
        });
        // Gives up the lock so the notifier thread can call notifyAll once a callback calls wake.
        lock.wait();
        long diff = end - start;
        if (diff < interval) {
            diff = interval - diff;
            if (diff > 0) {
                lock.wait(diff);
            }
        }
        end = 0;
        start = 0;
    }

    /**
     * Closing config command sent from the getDevs response callback rather than by the worker;
     * the device list reaches onRegisterSucess only when this request completes.
     */
    private void configSetOver(final Object data) {
        start = System.currentTimeMillis();
        end = System.currentTimeMillis();
        // Same payload as confSet except bdb is 0.
        String content = "{\"zg\":{\"bdb\":0,\"mnu\":525,\"typ\":"+productId+",\"pro\":1,\"cmd\":1}}";
        httpApi.configSet(deviceId, content, new IHttpCallback<Object>() {
            @Override
            public void onResponse(Object s) {
            }

            @Override
            public void onFailed(int i, Throwable throwable) {
                Logc.e("bind.code:" + i + "," + throwable.getMessage());
            }

            @Override
            public void onComplete() {
                if (onModuleRegisterListener != null) {
                    onModuleRegisterListener.onRegisterSucess(data);
                }
            }
        });
    }

    /**
     * Polls the device list once per cycle with the same wake-and-pad timing as confSet; a null
     * response reports code -1 but leaves step at GETDEVS, so polling continues.
     */
    private void getDevs() throws InterruptedException {
        start = System.currentTimeMillis();
        httpApi.getDeviceList(new IHttpCallback() {
            @Override
            public void onResponse(Object data) {
                if (data == null) {
                    onModuleRegisterListener.onRegisterFailed(-1, new Exception("getBindState get null data"));
                } else {
                    boolean sucess = processDevList(data);
                    if (sucess) {
                        // running and EXIT are set before waking so the worker ends its loop
                        // instead of polling again.
                        running = false;
                        step = ApRegisterStep.EXIT;
                        wake();
                        if (onModuleRegisterListener != null) {
                            onModuleRegisterListener.onRegiterState(24, "dev bind sucess...");
                        }
                        configSetOver(data);
                    }
                }
            }

            @Override
            public void onFailed(int i, Throwable throwable) {
                Logc.e("getBindState.code:" + i + "," + throwable.getMessage());
                end = System.currentTimeMillis();
                wake();
            }

            @Override
            public void onComplete() {
                end = System.currentTimeMillis();
                wake();
            }
        });
        lock.wait();
        long diff = end - start;
        if (diff < interval) {
            diff = interval - diff;
            if (diff > 0) {
                lock.wait(diff);
            }
        }
        end = 0;
        start = 0;
    }

    /**
     * Callbacks may run without holding lock, so they cannot call notifyAll themselves; the first
     * call starts a notifier thread that notifies under the lock and then waits, and each later
     * call interrupts that wait so it loops and notifies again.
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
                            if (!running) {
                                break;
                            }
                            try {
                                // An interrupt from a later wake lands in the empty catch and the
                                // loop notifies again.
                                lock.wait();
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            }, "getDevs-wake-");
            wake.start();
        }
    }

    /**
     * Interrupts the worker out of any wait; the notifier exits the next time it is woken and sees
     * running false.
     */
    public void release() {
        running = false;
        if (checkThread != null) {
            checkThread.interrupt();
        }
    }

    /**
     * Compares the known sub-device list with the server's sub-devices; a non-list, an empty list,
     * no sub-devices or fewer than known all give false.
     */
    private boolean processDevList(Object data) {
        if (data == null) {
            return false;
        }
        if (data instanceof List) {
            List<DeviceBean> deviceBeens = (List<DeviceBean>) data;
            if (deviceBeens.isEmpty()) {
                return false;
            }
            // 筛选子设备
            List<DeviceBean> zigLists = new ArrayList<>();
            // ZigBeeSubDevImpl 的 moduleId
            for (DeviceBean itemMap : deviceBeens) {
                if (itemMap.getModuleId() == 190) {
                    zigLists.add(itemMap);
                }
            }
            ZigbeeTester.testList(zigSubLists, zigLists);
            if (zigLists.isEmpty()) {
                return false;
            } else if (zigSubLists.isEmpty() && !zigLists.isEmpty()) {
                // Any sub-device appearing when none were known counts as success.
                return true;
            } else if (!zigSubLists.isEmpty() && !zigLists.isEmpty() && zigLists.size() > zigSubLists.size()) {
                return true;
            } else if (!zigSubLists.isEmpty() && !zigLists.isEmpty() && zigLists.size() == zigSubLists.size()) {
                for (DeviceBean itemZig_old : zigSubLists) {
                    String deviceId_old = itemZig_old.getDeviceId();
                    String bindTime_old = itemZig_old.getBindTime();
                    for (DeviceBean itemZig_new : zigLists) {
                        String deviceId_new = itemZig_new.getDeviceId();
                        String bindTime_new = itemZig_new.getBindTime();
                        if (deviceId_old.equalsIgnoreCase(deviceId_new)) {
                            // Bind times compare as strings, character by character: "105" against
                            // "100" is positive.
                            int contrast = bindTime_new.compareTo(bindTime_old);
                            // 时间大于则为绑定成功
                            if (contrast > 0) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
}
