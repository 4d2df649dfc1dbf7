/*
 * Runs device binding over HTTP as a small state machine on a worker thread that holds lock and
 * switches on step. onRegister stores the module bean, sets step to BIND and wakes the worker.
 * bind() sends the bind request and blocks on lock until a callback calls wake(); a non-null
 * response saves the device id and moves step to GETBINDSTATE. getBindState() then queries each
 * round until a non-null reply sets EXIT and reports success. The shown callbacks only call
 * wake(), which relays the signal through a helper thread that calls notifyAll under lock, and
 * each round is padded toward interval.
 */
package com.calsalio.bind.ble.api;

import android.text.TextUtils;

import com.calsalio.module.api.callback.IHeTHttpApi;
import com.calsalio.module.api.callback.IHttpCallback;
import com.calsalio.module.bean.BindSucessBean;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.callback.OnModuleRegisterListener;
import com.calsalio.module.util.Logc;

/**
 * ble 配网注册方法
 */

public class BleRegisterApi
{
    private IHeTHttpApi httpApi;
    private OnModuleRegisterListener onModuleRegisterListener;
    /**
     * Worker that runs the step loop; it holds lock except while blocked in a wait call.
     */
    private Thread checkThread = null;
    /**
     * Helper created by the first wake() and interrupted by later calls; it is the only shown code
     * that calls notifyAll on lock.
     */
    private Thread wake = null;
    /**
     * Zero-length array used only as the monitor shared by the worker and the wake helper.
     */
    private byte[] lock = new byte[0];
    /**
     * Cleared by release() or by a non-null bind-state reply; the worker loop and the helper loop
     * both test it.
     */
    private boolean running = true;
    private int interval = 1 * 1000;
    /**
     * Round timestamps: start is taken when a request is sent, end by the callbacks, and both are
     * zeroed after each round.
     */
    private long start = System.currentTimeMillis(), end = System.currentTimeMillis();
    private ModuleBean bean;

    public enum ApRegisterStep
    {
        BIND,
        GETBINDSTATE,
        WAIT,
        EXIT
    }

    private String deviceId;
    /**
     * Starts at WAIT, so the worker blocks until onRegister sets BIND.
     */
    private ApRegisterStep step = ApRegisterStep.WAIT;

    public BleRegisterApi(OnModuleRegisterListener onModuleRegisterListener,
            IHeTHttpApi httpHelper)
    {
        this.httpApi = httpHelper;
        this.onModuleRegisterListener = onModuleRegisterListener;
        checkThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // An interrupt from release() lands in the catch outside the loop and ends the
                // thread.
                try
                {
                    synchronized (lock)
                    {
                        // The lock is held for the whole loop; bind() and getBindState() run under
                        // it and release it only inside lock.wait.
                        while (running)
                        {

                            switch (step)
                            {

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
                                    break;
                            }
                        }
                    }
                }
                catch (InterruptedException e)
                {
                }
            }
        });
        checkThread.start();
    }

    /**
     * On a null bean or null httpApi, this logs and reports failure code 1 without changing step,
     * so the worker keeps waiting.
     */
    public void onRegister(ModuleBean moduleBean)
    {
        if (moduleBean != null && httpApi != null)
        {
            this.bean = moduleBean;
            step = ApRegisterStep.BIND;
            wake();
        }
        else
        {
            String msg =
                    "onRegister error,httpApi:" + httpApi + " ModuleBean:" + moduleBean;
            Logc.e(msg);
            this.onModuleRegisterListener.onRegisterFailed(1, new Exception(msg));
        }
    }

    /**
     * 绑定 CODE = 23;TYPE = 绑定
     */
    private void bind() throws InterruptedException
    {
        // If the worker is woken while end still equals start, the elapsed time is 0 and it then
        // waits the full interval.
        start = System.currentTimeMillis();
        end = System.currentTimeMillis();
        String devMacAdd = bean.getDevMacAddr();
        if (onModuleRegisterListener != null)
        {
            onModuleRegisterListener.onRegiterState(23, "get dev info...");
        }

        IHttpCallback<BindSucessBean> callback = new IHttpCallback<BindSucessBean>()
        {
            @Override
            public void onResponse(BindSucessBean appData)
            {
                if (appData != null)
                {
                    deviceId = appData.getDeviceId();
                }
                if (appData != null)
                {
                    // Moves to GETBINDSTATE and wakes only once, so a repeated response sends no
                    // extra wake signal.
                    if (step != ApRegisterStep.GETBINDSTATE)
                    {
                        step = ApRegisterStep.GETBINDSTATE;
                        wake();
                    }
                    if (onModuleRegisterListener != null)
                    {
                        onModuleRegisterListener.onRegiterState(24, "get dev info...");
                    }
                }
                else
                {

                    // step stays BIND, so once the worker is woken it sends the bind request
                    // again.
                    onModuleRegisterListener.onRegisterFailed(1,
                            new Exception("deviceId is null"));
                }
            }

            @Override
            public void onComplete()
            {
                end = System.currentTimeMillis();
                wake();
            }

            @Override
            public void onFailed(int code, Throwable t)
            {
                // For code 100010208 with a listener and a throwable, the failure goes to the
                // listener and this callback does not wake the worker. Any other code is logged
                // and wakes it, and because step is still BIND the request repeats after the
                // interval.
                if (100010208 == code && onModuleRegisterListener != null
                        && t != null)
                {
                    onModuleRegisterListener.onRegisterFailed(code, t);
                }
                else
                {

                    Logc.e("bind.code:" + code + "," + t.getMessage());
                    end = System.currentTimeMillis();
                    wake();
                }
            }
        };
        // A non-empty QR code selects the full bind call with type, brand, subtype, protocol
        // version and bind code; otherwise only the MAC address and product id are sent.
        if (!TextUtils.isEmpty(bean.getQrCode()))
        {
            httpApi.bind(bean.getBindType(), bean.getDevMacAddr(),
                    bean.getBrandId(), bean.getDevType(),
                    bean.getDevSubType(), bean.getProtocolVersion(),
                    bean.getBindCode(), callback);
        }
        else
        {
            httpApi.bind(devMacAdd, bean.getProductId(), callback);
        }

        // Releases lock and blocks until a callback's wake() leads to notifyAll.
        lock.wait();
        long l = (end - start);
        // Pads the round to interval: if the request took 300 ms, end - start is 300 and the
        // worker waits a further 700 ms, unless another wake() cuts it short.
        if (l < interval)
        {
            l = interval - l;
            if (l > 0)
            {
                lock.wait(l);
            }
        }
        end = 0;
        start = 0;
    }

    /**
     * 获取绑定状态
     */
    private void getBindState() throws InterruptedException
    {
        start = System.currentTimeMillis();
        // With an empty deviceId no query is sent, and the worker still blocks until some other
        // wake() arrives.
        if (!TextUtils.isEmpty(deviceId))
        {
            httpApi.getBindState(deviceId, new IHttpCallback()
            {

                /**
                 * 查询绑定状态成功接口
                 */
                @Override
                public void onResponse(Object appData)
                {
                    if (appData == null)
                    {
                        // A null reply reports failure code -1 but leaves step at GETBINDSTATE, so
                        // the worker queries again once woken.
                        onModuleRegisterListener.onRegisterFailed(-1,
                                new Exception("getBindState get null data"));
                    }
                    else
                    {
                        // Stops the loop before reporting success, so the worker exits on its next
                        // check instead of querying again.
                        running = false;
                        step = ApRegisterStep.EXIT;
                        wake();
                        onModuleRegisterListener.onRegisterSucess(appData);
                    }
                }

                @Override
                public void onFailed(int errorcode, Throwable t)
                {
                    Logc.e("getBindState.code:" + errorcode + "," + t.getMessage());
                    end = System.currentTimeMillis();
                    wake();
                }

                @Override
                public void onComplete()
                {
                    end = System.currentTimeMillis();
                    wake();
                }
            });
        }

        lock.wait();
        long l = (end - start);
        if (l < interval)
        {
            l = interval - l;
            if (l > 0)
            {
                lock.wait(l);
            }
        }
        end = 0;
        start = 0;
    }

    private void wake()
    {
        // Later calls interrupt the helper instead of notifying directly, so callers on any thread
        // need not hold lock.
        if (wake != null)
        {
            wake.interrupt();
        }
        else
        {
            wake = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    synchronized (lock)
                    {
                        while (running)
                        {
                            // Wakes the worker, which can only continue once the helper gives up
                            // lock in the wait below.
                            lock.notifyAll();
                            if (!running)
                            {
                                break;
                            }
                            // an interrupt from wake() loops back to notifyAll
                            try
                            {
                                lock.wait();
                            }
                            catch (InterruptedException e)
                            {
                            }
                        }
                    }
                }
            }, "checkBindState-");
            wake.start();
        }
    }

    public void release()
    {
        // The interrupt throws out of any lock.wait in the worker, which ends its run.
        running = false;
        step = ApRegisterStep.EXIT;
        if (checkThread != null)
        {
            checkThread.interrupt();
        }
    }
}
