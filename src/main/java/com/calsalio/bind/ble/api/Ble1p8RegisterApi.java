/*
 * Runs BLE device registration as a step machine on a background thread. It binds the MAC to get a
 * deviceId, uploads the MCU version, uploads the Bluetooth version, then queries the bind state
 * until it returns data. checkThread holds lock and calls the method for the current step; each
 * method sends one async request and waits on lock until a callback calls wake(), which notifies
 * through a helper thread. A successful response advances step, while a failure leaves step
 * unchanged so the same step is sent again. onRegister must be called to leave WAIT, and release
 * interrupts the worker.
 */
package com.calsalio.bind.ble.api;

import android.text.TextUtils;

import com.calsalio.bind.ble.bean.BelDetailBean;
import com.calsalio.bind.ble.util.BleVersionType;
import com.calsalio.module.api.callback.IHeTHttpApi;
import com.calsalio.module.api.callback.IHttpCallback;
import com.calsalio.module.bean.BindSucessBean;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.callback.OnModuleRegisterListener;
import com.calsalio.module.util.Logc;

/**
 * 蓝牙轻服务端绑定请求处理
 */

public class Ble1p8RegisterApi {

    /**绑定服务端 httpApi*/
    private IHeTHttpApi httpApi;
    /**保存当前绑定模块数据*/
    private ModuleBean bean;
    /**蓝牙绑定过程回调*/
    private OnModuleRegisterListener onModuleRegisterListener;
    /**pool检查线程*/
    private Thread checkThread = null;
    /**检查唤醒线程*/
    private Thread wake = null;
    /**同步锁*/
    private byte[] lock = new byte[0];
    /**绑定是否在继续*/
    private boolean running = true;
    /**同步接口请求 最快1000毫秒接口请求*/
    private int interval =1000;
    /**发起开始到结束的总时长.*/
    private long start = System.currentTimeMillis(),end = System.currentTimeMillis();
    /**当前步骤状态*/
    private ApRegisterStep step = ApRegisterStep.WAIT;
    /**deviceid*/
    private String deviceId;

    /**
     * The worker starts at once and, with step WAIT, blocks on lock until onRegister sets BIND and
     * calls wake(). Its loop runs entirely inside synchronized(lock), so the lock is released only
     * while it waits.
     */
    public Ble1p8RegisterApi(OnModuleRegisterListener onModuleRegisterListener, IHeTHttpApi httpApi ) {
        this.httpApi = httpApi;
        this.onModuleRegisterListener = onModuleRegisterListener;
        checkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (lock) {
                        while (running) {
                            switch (step) {
                                case BIND:
                                    bind();
                                    break;
                                case WAIT:
                                    // Waiting here releases lock, which lets the wake helper enter
                                    // its synchronized block and notify.
                                    lock.wait();
                                    break;
                                case EXIT:
                                    // EXIT ends the worker; getBindState sets it after a non-null
                                    // state response.
                                    running = false;
                                    return;
                                case GETBINDSTATE:
                                    getBindState();
                                    break;
                                case SETMCUVERSION:
                                    setMcuVersion();
                                    break;
                                case SETBLEVERSION:
                                    setBleVersion();
                                    break;
                                default:break;
                            }
                        }
                    }
                } catch (InterruptedException e) {
                }
            }
        });
        checkThread.start();
    }

    /**
     * 设置蓝牙版本号
     *
     *  <p>特别说明：</p>
     *  <p>1,设置较快,需要同步延迟,真实请求耗时.</p>
     * @throws InterruptedException
     */
    private void setBleVersion() throws InterruptedException {
        // start and end are stamped now. onComplete or onFailed moves end, and the gap between
        // them decides how much extra waiting is added below.
        start = System.currentTimeMillis();
        end = System.currentTimeMillis();
        int brandId =  bean.getBrandId();
        Object obj = bean.getModule();
        Logc.i("setBleVersion:"+obj);
        // If the module is not a BelDetailBean no request is sent, and the wait below lasts until
        // wake() is called from elsewhere.
        if (obj != null && obj instanceof BelDetailBean){
            BelDetailBean belmodel = belDetailBean = (BelDetailBean) obj;
            httpApi.setBleVersion(deviceId, brandId,belmodel.getBluetoothVersion(), BleVersionType.BLE.ordinal(), new IHttpCallback() {
                @Override
                public void onResponse(Object data) {
                    // Only the first response advances to GETBINDSTATE; the check keeps a repeated
                    // response from calling wake again for the same change.
                    if (step != ApRegisterStep.GETBINDSTATE) {
                        step = ApRegisterStep.GETBINDSTATE;
                        wake();
                    }
                    Logc.i("setMcuVersion.onResponse:" + data);
                }

                @Override
                public void onComplete() {
                    end = System.currentTimeMillis();
                    wake();
                }

                @Override
                public void onFailed(int i, Throwable throwable) {
                    Logc.e("bind.code:"+i+","+throwable.getMessage());
                    end = System.currentTimeMillis();
                    wake();
                }
            });
        }
        // Waits for a callback, then pads the step to at least interval. A request that ended 300
        // ms after start gets a further 700 ms wait; one taking 1200 ms gets none.
        lock.wait();
        long time = end - start;
        if(time<interval){
            time = interval - time;
            if (time >0) {
                lock.wait(time);
            }
        }
        // Resetting both stamps closes this measurement before the next step sets its own start.
        end =0;start =0;
    }
    /**
     * 设置mcu版本号
     *
     *  <p>特别说明：</p>
     *  <p>1,设置较快,需要同步延迟,真实请求耗时.</p>
     * @throws InterruptedException
     */
    private void setMcuVersion() throws InterruptedException {
        // Uses the same setBleVersion endpoint as the Bluetooth step, but sends the MCU version
        // with BleVersionType.MCU.ordinal() as the type.
        start = System.currentTimeMillis();
        end = System.currentTimeMillis();
        int brandId =  bean.getBrandId();
        Object obj = bean.getModule();
        Logc.i("setMcuVersion:"+obj);
        if (obj != null && obj instanceof BelDetailBean){
            BelDetailBean belmodel = belDetailBean = (BelDetailBean) obj;
            httpApi.setBleVersion(deviceId, brandId,belmodel.getMcuVersion(), BleVersionType.MCU.ordinal(), new IHttpCallback() {
                @Override
                public void onResponse(Object data) {
                    // A successful response moves on to SETBLEVERSION. A failure keeps
                    // SETMCUVERSION, so the loop sends it again after the padded wait.
                    if (step != ApRegisterStep.SETBLEVERSION) {
                        step = ApRegisterStep.SETBLEVERSION;
                        wake();
                    }
                    Logc.i("setMcuVersion.onResponse:" + data);
                }

                @Override
                public void onComplete() {
                    end = System.currentTimeMillis();
                    wake();
                }

                @Override
                public void onFailed(int i, Throwable throwable) {
                    Logc.e("bind.code:"+i+","+throwable.getMessage());
                    end = System.currentTimeMillis();
                    wake();
                }
            });
        }
        lock.wait();
        long time = end - start;
        if(time<interval){
            time = interval - time;
            if (time >0) {
                lock.wait(time);
            }
        }
        end =0;start =0;
    }

    /**
     * 开始蓝牙注册
     *
     * @param moduleBean 参数实体
     */
    public void onRegister(ModuleBean moduleBean) {
        // Reports state 23 first. With valid input it stores the bean and moves the worker from
        // WAIT to BIND; a null bean or httpApi goes to onRegisterFailed with code 1, and the
        // worker keeps waiting.
        if (null != onModuleRegisterListener){
            onModuleRegisterListener.onRegiterState(23, "bind dev ...");
        }
        if (null == moduleBean || null == httpApi) {
            String msg = "onRegister error,ModuleBean:" + moduleBean + " httpApi:" + httpApi;
            Logc.e(msg);
            onModuleRegisterListener.onRegisterFailed(1, new Exception(msg));
        } else {
            bean = moduleBean;
            step = ApRegisterStep.BIND;
            wake();
            Logc.i("============= onRegister=========");
        }
    }
    /**
     * Set to the module's BelDetailBean by both version steps.
     */
    private BelDetailBean belDetailBean;
    /**
     * 绑定设备
     *
     * <p>特别说明：</p>
     *  <p>1,需要延迟,真实请求耗时.</p>
     * @throws InterruptedException
     */
    private void bind() throws InterruptedException {
        // Reports state 24 before the request is sent, then binds the MAC and product id. The
        // deviceId from the response is needed by both version steps and by getBindState.
        start = System.currentTimeMillis();
        end = System.currentTimeMillis();
        String mac =bean.getDevMacAddr();

        if (null != this.onModuleRegisterListener){
            onModuleRegisterListener.onRegiterState(24, "bind sucess ...");
        }

        httpApi.bind(mac, bean.getProductId(), new IHttpCallback<BindSucessBean>() {

            @Override
            public void onResponse(BindSucessBean data) {
                if (null != data) {
                    Logc.i("bind:" + data.getDeviceId());
                    deviceId = data.getDeviceId();
                    // Moves on to SETMCUVERSION only once. A null response reports failure code 1
                    // and leaves step at BIND, so the bind request is sent again.
                    if (step != ApRegisterStep.SETMCUVERSION) {
                        step = ApRegisterStep.SETMCUVERSION;
                        wake();
                    }

                } else {
                    onModuleRegisterListener.onRegisterFailed(1, new Exception("deviceId is null"));
                }
            }

            @Override
            public void onComplete() {
                end = System.currentTimeMillis();
                wake();
            }

            @Override
            public void onFailed(int i, Throwable throwable) {
                Logc.e("bind.code:"+i+","+throwable.getMessage());
                // A failed request leaves step at BIND, so after the padded wait the loop retries
                // the bind.
                end = System.currentTimeMillis();
                wake();
            }
        });
        lock.wait();
        long time = end - start;
        if(time<interval){
            time = interval - time;
            if (time >0) {
                lock.wait(time);
            }
        }
        end =0;start =0;
    }






    /**
     * 查询设备绑定状态
     *
     * <p>特别说明：</p>
     * <p>1,需要延迟,因为请求耗时较短.</p>
     * @throws InterruptedException
     */
    private void getBindState() throws InterruptedException {
        // Only a non-null response ends the machine: running is cleared and step is set to EXIT
        // before onRegisterSucess, so the worker leaves its loop. A null response reports failure
        // -1, and the query repeats after the padded wait.
        start = System.currentTimeMillis();
        Logc.i("getBindState:"+deviceId);
        // With no deviceId no query is sent, and the wait below lasts until another wake() call.
        if(!TextUtils.isEmpty(deviceId)) {
            httpApi.getBindState(deviceId, new IHttpCallback() {
                @Override
                public void onResponse(Object data) {

                    if (null != data) {
                        running = false;
                        step = ApRegisterStep.EXIT;
                        wake();
                        onModuleRegisterListener.onRegisterSucess(data);
                    } else {
                        onModuleRegisterListener.onRegisterFailed(-1, new Exception("getBindState get null data"));
                    }
                }

                @Override
                public void onComplete() {
                    end = System.currentTimeMillis();
                    wake();
                }

                @Override
                public void onFailed(int i, Throwable throwable) {
                    Logc.e("getBindState.code:"+i+","+throwable.getMessage());
                    end = System.currentTimeMillis();
                    wake();
                }
            });
        }
        lock.wait();
        long time = end - start;
        if(time<interval){
            time = interval - time;
            if (time >0) {
                lock.wait(time);
            }
        }
        end =0;start =0;
    }



    /**
     *  唤醒.
     */
    private void wake(){
        // The first call starts a helper that holds lock, notifies all waiters and waits again.
        // Later calls interrupt the helper, which breaks its wait so that it loops and notifies
        // once more. Because the helper must take lock first, its notify reaches checkThread only
        // while checkThread is inside lock.wait.
        if (null != wake) {
            wake.interrupt();
        }else {
            wake = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {

                        while (running) {
                            lock.notifyAll();
                            // Checked again after notifying, so the helper ends once running has
                            // been cleared.
                            if (!running) break;
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            }, "checkBindState-");
            wake.start();
        }
    }
    /**
     * 释放资源
     */
    public void release() {
        // Clearing running stops both loops. Interrupting checkThread breaks its current wait, and
        // the caught InterruptedException ends its run method.
        running = false;
        if (null != checkThread) {
            checkThread.interrupt();
        }
    }


    /**
     * BIND, SETMCUVERSION, SETBLEVERSION, GETBINDSTATE and EXIT are reached in that order through
     * success callbacks; WAIT is only the initial state.
     */
    enum ApRegisterStep {

        /**开始绑定*/
        BIND,
        /**判断绑定*/
        GETBINDSTATE,
        /**设置mcu版本*/
        SETMCUVERSION,
        /**设置蓝牙版本*/
        SETBLEVERSION,
        /**等待唤醒*/
        WAIT,
        /**退出*/
        EXIT,
    }
}
