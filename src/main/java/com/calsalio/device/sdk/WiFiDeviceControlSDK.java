/*
 * Keeps one Wi-Fi device's data coming over two paths: a cloud path, where a background thread
 * polls config, run and error data from the server each interval, and a local UDP path, where an
 * observer on the shared DeviceStateManager pushes it. Online and offline events for the device's
 * MAC flip isUdp, and switchMode wakes the polling thread so it parks while UDP is live or the
 * owner is paused. Sends use UDP when both the manager and the device config allow it, falling
 * back to the cloud on failure, and all live instances share the UDP service through a static set.
 */
package com.calsalio.device.sdk;

import android.text.TextUtils;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.bean.DeviceConfigBean;
import com.calsalio.device.logic.control.manager.DeviceStateManager;
import com.calsalio.device.logic.control.manager.DeviceStatusEnum;
import com.calsalio.device.logic.control.manager.ob.IDeviceObserver;
import com.calsalio.device.sdk.base.DeviceControlSDK;
import com.calsalio.device.sdk.bean.DevType;
import com.calsalio.device.sdk.bean.DeviceJsonBean;
import com.calsalio.device.sdk.bean.DeviceParamBean;
import com.calsalio.device.sdk.callback.OnSendListener;
import com.calsalio.log.Logc;
import com.calsalio.udp.wifi.utils.ByteUtils;
import com.calsalio.xml.protocol.coder.exception.EncodeException;

import java.util.HashSet;
import java.util.Set;

public class WiFiDeviceControlSDK extends DeviceControlSDK<String, DeviceParamBean> {

    private Thread check = null;
    /**
     * Helper whose only job is to notifyAll on lock; the first switchMode creates it and later
     * calls interrupt it.
     */
    private Thread wake = null;
    private boolean running = true;
    /**
     * Zero-length array used only as the monitor both threads synchronize, wait and notify on.
     */
    private byte[] lock = new byte[0];
    @Override
    protected boolean isDeviceAlready() {
        // Status 2 is the one value reported as not ready; every other status counts as ready.
        if(bean.getOnlineStatus() == 2){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Instances holding a UDP keep-alive; onRelease stops the shared UDP service only when the
     * last one leaves.
     */
    private static Set<WiFiDeviceControlSDK> delegateSets = new HashSet<>();


    public WiFiDeviceControlSDK(DeviceBean deviceBean) {
        super(deviceBean);
    }

    private DeviceParamBean paramBean;

    @Override
    protected void onInit(DeviceParamBean paramBean, DeviceJsonBean DeviceJsonBean, boolean isProtocolLoadSucess) {
        this.paramBean = paramBean;
        // A zero or negative interval keeps the 5000 ms default.
        if(paramBean.interval>0){
            interval = this.paramBean.interval;
        }
        startDevDataByLoopThread();
        // A null config or missing devicedata section leaves the current flags unchanged, and a
        // failed request is ignored.
        deviceApi.getDeviceConfig(bean.getProductId(),(DeviceConfigBean config)->{
            if(null==config){
                return;
            }
            DeviceConfigBean.DevicedataBean devicedata = config.getDevicedata();
            if(devicedata!=null){
                // For each data kind 0 means supported: configdata 0 enables config fetches and
                // pushes, 1 disables them.
                this.paramBean.supportConfig = (devicedata.getConfigdata()==0);
                this.paramBean.supportRun =(devicedata.getRundata()==0);
                this.paramBean.supportError = (devicedata.getErrordata()==0);
                this.paramBean.supportUdp = devicedata.getDatatype() != 1; //0表示默认支持UDP
            }
        },(Throwable)->{

        });
        if(isProtocolLoadSucess){
            onUdpInit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(check!=null){
            isWait = false;
            switchMode();
        }
        getDeviceAllData();
    }

    @Override
    protected void onSend(final String content, final OnSendListener onSendListener) {
        // Asks the shared manager, per MAC, whether the device is reachable locally; this local is
        // separate from the isUdp field the observer keeps.
        boolean isUdp = DeviceStateManager.getInstance().isUdp(bean.getMacAddress());
        if(isUdp && paramBean.supportUdp){//小循环
            Logc.i("小循环发送数据");
            try {
                DeviceStateManager.getInstance().send(content, bean.getUserKey().getBytes(), bean.getMacAddress(),new com.calsalio.udp.wifi.callback.OnSendListener() {
                    @Override
                    public void onSendSucess(int id, Object o) {
                        Logc.i( "小循环发送数据 成功");
                        if(onSendListener!=null){
                            onSendListener.onSucess();
                        }
                    }


                    @Override
                    public void onSendFailed(int id, Object o, Throwable throwable) {
                        Logc.e( "小循环发送数据 失败"+(throwable==null?"null":throwable.getMessage()));
                        if(onSendListener!=null){
                            // Encoding failures report -2 so callers can tell them from transport
                            // failures, which report -1.
                            if(throwable instanceof EncodeException){
                                onSendListener.onFailed(-2,throwable);
                            }else{
                                onSendListener.onFailed(-1, throwable);
                            }
                        }
                        switchMode();
                        // The cloud resend reports nothing: the failure above is the one outcome.
                        sendToServer(content,null);
                    }
                });
            } catch (Exception e) {
                Logc.e("小循环发送数据 失败", e.toString());
                // A throw from the send call itself gets the same -1 report and cloud resend,
                // never -2.
                if(onSendListener!=null)onSendListener.onFailed(-1,e);
                switchMode();
                sendToServer(content,null);
            }
        }else{//大循环
            sendToServer(content,onSendListener);
        }
    }

    private void sendToServer(String content, OnSendListener onSendListener) {
        Logc.i("大循环发送数据");

        deviceApi.send(this.bean, content, onSendListener);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Setting isWait before waking the thread makes it see the flag and park in its indefinite
        // wait.
        if(check!=null){
            isWait = true;
            switchMode();
        }
    }

    @Override
    protected void onRelease() {
        // running is cleared before the interrupts so both threads find it false and end.
        if (check != null) {
            running = false;
            if (wake != null) {
                wake.interrupt();
            }
            wake = null;
            check.interrupt();
            check = null;
        }
        delegateSets.remove(this);
        // Undoes what onUdpInit registered and stops the shared UDP service once delegateSets is
        // empty.
        if(paramBean.supportUdp){
            DeviceStateManager.getInstance().unRegisterKeepAlive(bean.getMacAddress());
            DeviceStateManager.getInstance().unregisterObserver(deviceObserver);
            if(delegateSets.isEmpty()){
                DeviceStateManager.getInstance().stopUdpService();
            }
        }
    }


    private long interval = 5000 ;

    protected boolean isWait = false;//是否等待
    /**
     * onDeviceOnlineListener compares MACs itself, ignoring case; the data callbacks rely on
     * getTargetDeviceMacAddress.
     */
    private IDeviceObserver deviceObserver = new IDeviceObserver() {
        @Override
        public void onDeviceOnlineListener(boolean isOnline, String macAddr) {
            if(TextUtils.isEmpty(macAddr)){
                return;
            }

            if(bean.getMacAddress().equalsIgnoreCase(macAddr)){
                Logc.e("["+macAddr+(isOnline?"] 小循环在线":"]小循环离线")+"===当前小循环标志:"+isUdp);
                // Only a change of state acts; a repeated online or offline event does nothing.
                if(isOnline){
                    if(!isUdp){
                        Logc.i("#### 切换成小循环");
                        if(onDeviceDataListener!=null)onDeviceDataListener.onDeviceUdpOnLine();
                        isUdp = true;
                        switchMode();
                    }
                }else{
                    if(isUdp){
                        isUdp = false;
                        Logc.i("#### 切换大循环");
                        switchMode();
                    }
                }
            }
        }

        @Override
        public void onRunReceive(byte[] bytes, String s) {
            // Each data callback drops the push when its kind is unsupported or while paused.
            if(!paramBean.supportRun){
                return;
            }
            if(isWait){
                return;
            }
            Logc.d(getClass().getSimpleName(), "onRunReceive:" + s);
            if (onDeviceDataListener != null) {
                onDeviceDataListener.onDeviceDataRecv(DevType.DEV_RUN, s);
            }
            // For a device marked offline, run data is also requested from the server after the
            // pushed value is forwarded.
            if (WiFiDeviceControlSDK.this.bean.getOnlineStatus() == DeviceStatusEnum.OFFLINE.getStatus()) {
                deviceApi.getRunFromServer(WiFiDeviceControlSDK.this.bean);
            }
        }

        @Override
        public void onConfigReceive(byte[] bytes, String s) {
            if(!paramBean.supportConfig){
                return;
            }
            if(isWait){
                return;
            }
            Logc.d(getClass().getSimpleName(), "onConfigReceive:" + s);
            if (onDeviceDataListener != null) {
                onDeviceDataListener.onDeviceDataRecv(DevType.DEV_CONFIG, s);
            }
        }

        @Override
        public void onErrorReceive(byte[] bytes, String s) {
            if(!paramBean.supportError){
                return;
            }
            if(isWait){
                return;
            }
            Logc.d(getClass().getSimpleName(), "onErrorReceive:" + s);
            if (onDeviceDataListener != null) {
                onDeviceDataListener.onDeviceDataRecv(DevType.DEV_ERR, s);
            }
        }

        @Override
        public String getTargetDeviceMacAddress() {
            if (WiFiDeviceControlSDK.this.bean == null) {
                return null;
            }

            return WiFiDeviceControlSDK.this.bean.getMacAddress();
        }
    };

    public void onUdpInit(){
        if(!paramBean.supportUdp){
            return;
        }
        // Service and observer are registered before the MAC check, so an empty MAC leaves them
        // registered but adds no keep-alive or set entry.
        DeviceStateManager.getInstance().startUdpService();
        DeviceStateManager.getInstance().registerObserver(deviceObserver);
        if(null == bean || TextUtils.isEmpty(bean.getMacAddress())){
            return;
        }
        DeviceStateManager.getInstance().registerKeepAlive(bean.getMacAddress());
        delegateSets.add(this);
    }

    public void startDevDataByLoopThread() {
        if (check == null) {
            check = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The loop holds lock throughout; each wait releases it so the wake
                        // thread's notifyAll can get in.
                        synchronized (lock) {
                            while (running) {
                                // After a notify ends this wait, the thread fetches once before
                                // the loop checks the flags again.
                                if (isWait || isUdp){//暂停或者小循环时需要等待
                                    lock.wait();
                                }
                                getDeviceAllData();
                                // A notify ends this early; otherwise it returns after interval
                                // ms, 5000 by default.
                                lock.wait(interval);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            check.setName("device-thread");
            check.start();
        }
    }
    /**
     * 唤醒线程
     */
    protected void switchMode() {

        if (wake == null) {
            wake = new Thread(new Runnable() {

                @Override
                public void run() {
                    synchronized (lock) {
                        while (true) {
                            // After notifying it waits; a later switchMode's interrupt is caught
                            // inside the loop, so it notifies again.
                            lock.notifyAll();
                            Logc.d("#########" +""+ "switchMode# " + ByteUtils.getCurrentTime());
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
            },"switchMode-" + ByteUtils.getCurrentTime());
            wake.start();

        } else {
            // Interrupting the waiting helper makes it loop round and notify again.
            wake.interrupt();
        }
    }

    public void getDeviceAllData(){
        if (bean == null || deviceApi == null) {
            return;
        }
        // Each kind is fetched only if its flag is set; with all three off nothing is sent.
        if(paramBean.supportConfig){
            deviceApi.getConfigFromServer(bean);
        }

        if(paramBean.supportRun){
            deviceApi.getRunFromServer(bean);
        }
        if(paramBean.supportError){
            deviceApi.getErrorFromServer(bean);
        }
    }
}
