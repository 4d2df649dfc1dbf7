/*
 * Drives a device registration as a retry loop on a background checker thread. onRegister stores
 * the module data, sets the step to BIND and wakes the checker. The checker repeats the bind
 * request until one returns a device id, then either finishes or switches to polling the bind
 * state until the server answers with data. Every request callback records an end time and calls
 * wake, whose helper thread calls notifyAll on the shared lock so the checker resumes. The loop
 * ends when a success sets running to false and the step to EXIT, or when release interrupts the
 * checker.
 */
package com.calsalio.ap.sdk.register;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.http.HeTHttpApi;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.module.api.callback.IHeTHttpApi;
import com.calsalio.module.api.callback.IHttpCallback;
import com.calsalio.module.bean.BindSucessBean;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.callback.OnModuleRegisterListener;
import com.calsalio.module.util.Logc;

import java.lang.reflect.Type;
import java.net.UnknownHostException;

import rx.Observable;
import rx.functions.Action1;

public class HeTApRegister {
    private Thread checkThread = null;
    private Thread wake = null;
    /**
     * Zero-length array used only as the monitor shared by the checker thread, the wake helper
     * thread and the waits inside bind and getBindState.
     */
    private byte[] lock = new byte[0];
    private boolean running = true;
    private ModuleBean bean;
    private IHeTHttpApi httpApi;
    private OnModuleRegisterListener onModuleRegisterListener;
    /**
     * Minimum time in milliseconds from one request's start to the next; a faster reply is
     * followed by a timed wait for the rest.
     */
    private int interval = 1 * 1000;
    private long start = System.currentTimeMillis();
    private long end = System.currentTimeMillis();
    /**
     * Starts at WAIT so the checker parks in lock.wait until onRegister switches it to BIND.
     */
    private ApRegisterStep step = ApRegisterStep.WAIT;
    private String deviceId;
    /**
     * Counts bind failures caused by UnknownHostException, reported through state 25; reset by
     * onRegister and by any bind response.
     */
    private int bindFailCount=0;
    private Activity mActivity;

    public HeTApRegister(OnModuleRegisterListener onModuleRegisterListener, IHeTHttpApi httpCallback, Activity activity) {
        this.mActivity = activity;
        this.httpApi = httpCallback;
        this.onModuleRegisterListener = onModuleRegisterListener;
        checkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The whole loop holds lock; bind and getBindState release it only inside
                    // their lock.wait calls, which is when the wake helper can enter and notify.
                    synchronized (lock) {
                        while (running) {
                            // The step is read again on every pass, so BIND and GETBINDSTATE
                            // repeat until a callback changes the step.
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
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // release interrupts this thread while it waits, which lands here and ends the
                    // checker.
                    e.printStackTrace();
                }

            }
        });
        checkThread.start();
    }


    public void onRegister(ModuleBean mb) {
        bindFailCount=0;
        // A missing bean or HTTP API fails at once with code 1 and leaves the step unchanged, so
        // the checker keeps waiting.
        if (mb == null || httpApi == null) {
            String msg = "onRegister error,ModuleBean:" + mb + " httpApi:" + httpApi;
            Logc.e(msg);
            onModuleRegisterListener.onRegisterFailed(1, new Exception(msg));
            return;
        }
        bean = mb;
        step = ApRegisterStep.BIND;
        if(onModuleRegisterListener!=null)
            onModuleRegisterListener.onRegiterState(23,"dev bindding info...");
        // The first call starts the helper thread, whose first pass notifies the checker parked in
        // the WAIT step.
        wake();

    }

    /**
     * 绑定上报设备信息
     * @param productId
     * @param mac
     * @return
     */
    public Observable<ApiResult<BindSucessBean>> bind(String productId, String mac) {
        // Used for module id 303 instead of bindForBindCode; posts product id and MAC with
        // signing, access token and timestamp, and the TypeToken types the reply as ApiResult of
        // BindSucessBean.
        String apiPath = "/v5x/app/api/device/bind";
        HeTHttpApi httpApi = new HeTHttpApi();
        Type listType = new TypeToken<ApiResult<BindSucessBean>>() {
        }.getType();
        return httpApi.post(AppGlobalHost.getHost(), apiPath, new HetParamsMerge()
                .add("physicalAddr", mac)
                .add("productId", productId)
                .setPath(apiPath)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams(), listType);
    }

    /**
     * 绑定接口
     *
     * @throws InterruptedException
     */
    private void bind() throws InterruptedException {

        start = System.currentTimeMillis();
        end = System.currentTimeMillis();
        String productId = String.valueOf(bean.getProductId());
        String devMacAdd = bean.getDevMacAddr();
        String bindCode = bean.getBindCode();
        // Module id 303 binds through the Observable request and finishes on success; all other
        // modules use the bind-code call and then move on to GETBINDSTATE.
        if (bean.getModuleId() != 303){
            httpApi.bindForBindCode(productId, devMacAdd, bindCode, new IHttpCallback<String>() {
                @Override
                public void onResponse(String d) {
                    bindFailCount=0;
                    if(TextUtils.isEmpty(d)){
                        onModuleRegisterListener.onRegisterFailed(1, new Exception("deviceId is null"));
                        return;
                    }
                    deviceId = d;
                    // Only the first successful response switches the step and wakes; later
                    // responses just overwrite deviceId.
                    if (step != ApRegisterStep.GETBINDSTATE) {
                        step = ApRegisterStep.GETBINDSTATE;
                        wake();
                    }

                }

                @Override
                public void onComplete() {
                    end = System.currentTimeMillis();
                    wake();
                }

                @Override
                public void onFailed(int code, Throwable e) {
                    // Only unknown-host errors are counted and reported; every failure is logged
                    // and retried after the interval.
                    if (e instanceof UnknownHostException) {
                        bindFailCount++;
                        if(onModuleRegisterListener!=null)
                            onModuleRegisterListener.onRegiterState(25,String.valueOf(bindFailCount));
                    }
                    Logc.e("bind.code:" + code + "," + e.getMessage());
                    end = System.currentTimeMillis();
                    wake();

                }
            });
        }else {
            bind(productId,devMacAdd).subscribe(new Action1<ApiResult<BindSucessBean>>() {
                @Override
                public void call(ApiResult<BindSucessBean> bindSucessBeanApiResult) {
                    bindFailCount=0;
                    if(TextUtils.isEmpty(bindSucessBeanApiResult.getData().getDeviceId())){
                        onModuleRegisterListener.onRegisterFailed(1, new Exception("deviceId is null"));
                        return;
                    }
                    deviceId = bindSucessBeanApiResult.getData().getDeviceId();
                    // Stopping running and setting EXIT before waking makes the checker leave its
                    // loop instead of sending another bind.
                    running = false;
                    step = ApRegisterStep.EXIT;
                    wake();
                    if(onModuleRegisterListener!=null)
                        onModuleRegisterListener.onRegiterState(24,"dev bind sucess...");
                    onModuleRegisterListener.onRegisterSucess(bindSucessBeanApiResult);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    end = System.currentTimeMillis();
                    wake();
                }
            });
        }
        // Releases lock until a callback's wake leads to notifyAll, then pads to the interval:
        // start 1000 and end 1300 give diff 300 and a further wait of 700 ms.
        lock.wait();
        long diff = end - start;
        if (diff < interval) {
            long it = interval - diff;
            if (it > 0) {
                lock.wait(it);
            }
        }
        start = end = 0;


    }

    /**
     * 获取绑定结果
     *
     * @throws InterruptedException
     */
    private void getBindState() throws InterruptedException {
        start = System.currentTimeMillis();
        // A request is sent only when deviceId is non-empty; otherwise the method goes straight to
        // waiting for the next wake.
        if (!TextUtils.isEmpty(deviceId)) {
            httpApi.getBindState(deviceId, new IHttpCallback() {
                @Override
                public void onResponse(Object t) {
                    // A null payload is reported with code -1 but leaves the step at GETBINDSTATE,
                    // so polling continues.
                    if (t == null) {
                        onModuleRegisterListener.onRegisterFailed(-1, new Exception("getBindState get null data"));
                        return;
                    }
                    // Any non-null answer counts as a finished bind: the loop is stopped before
                    // the listener receives that data as success.
                    running = false;
                    step = ApRegisterStep.EXIT;
                    wake();
                    if(onModuleRegisterListener!=null)
                        onModuleRegisterListener.onRegiterState(24,"dev bind sucess...");
                    onModuleRegisterListener.onRegisterSucess(t);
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

        // Same throttling as in bind: wait for a callback's wake, then wait out the rest of the
        // one-second interval.
        lock.wait();
        long diff = end - start;
        if (diff < interval) {
            long it = interval - diff;
            if (it > 0) {
                lock.wait(it);
            }

        }
        start = end = 0;


    }

    /**
     * Later calls only interrupt the existing helper, which breaks its wait so it loops once more
     * and calls notifyAll, waking the checker's pending wait.
     */
    private void wake() {
        if (wake != null) {
            wake.interrupt();
            return;
        }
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
                            // interrupt is used as a wake-up signal
                        }
                    }
                }
            }
        }, "checkBindState-");
        wake.start();
    }

    /**
     * Clearing running alone would not free a checker blocked in wait, so the interrupt is needed
     * to end it.
     */
    public void release() {
        running = false;
        if (checkThread != null) {
            checkThread.interrupt();
        }

    }

    /**
     * WAIT parks the checker until onRegister, BIND and GETBINDSTATE repeat their request on each
     * pass, and EXIT ends the checker thread.
     */
    enum ApRegisterStep {
        BIND,
        GETBINDSTATE,
        WAIT,
        EXIT,
    }

}
