/*
 * Connects the UDP layer to device observers through one shared instance. startUdpService
 * initialises UdpDataManager, subscribes receive to incoming packets and attaches the keep-alive
 * listener, and stopUdpService undoes all three. receive routes each packet by its command byte to
 * the config, run or error notify methods inherited from DeviceObservable. The keep-alive listener
 * forwards online changes to notifyDeviceOnLineObserver. send, requestConfigData and isUdp
 * delegate to the same UdpDataManager singleton that startUdpService initialises.
 */
package com.calsalio.device.logic.control.manager;

import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.device.logic.control.manager.ob.DeviceObservable;
import com.calsalio.log.Logc;
import com.calsalio.udp.core.UdpDataManager;
import com.calsalio.udp.core.keepalive.OnDeviceOnlineListener;
import com.calsalio.udp.core.observer.IObserver;
import com.calsalio.udp.core.observer.Observable;
import com.calsalio.udp.wifi.callback.OnSendListener;
import com.calsalio.udp.wifi.model.PacketModel;

public class DeviceStateManager extends DeviceObservable implements IObserver {
    /**
     * Lazily created shared instance; the observer sets inherited from DeviceObservable live on
     * this one object.
     */
    private static DeviceStateManager instance = null;

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops two threads that both saw null from creating two instances.
     */
    public static DeviceStateManager getInstance() {
        if (null == instance) {
            synchronized (DeviceStateManager.class) {
                if (null == instance) {
                    instance = new DeviceStateManager();
                }
            }
        }
        return instance;
    }

    public void startUdpService() {
        // An init failure is only printed, and the registrations below still run, so observers are
        // attached even if init threw.
        try {
            UdpDataManager.getInstance().init(AppDelegate.getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Observable.registerObserver(this);
        UdpDataManager.getInstance().registerDeviceOnlineListener(keepAliveListener);
    }

    public void stopUdpService() {
        // A failed unbind is only printed, and unregistration still follows, so this instance
        // stops getting packets and online events either way.
        try {
            UdpDataManager.getInstance().unBind(AppDelegate.getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Observable.unregisterObserver(this);
        UdpDataManager.getInstance().unregisterDeviceOnlineListener(keepAliveListener);
    }

    /**
     * Stop must unregister the same listener object that start registered, so both methods use
     * this single field.
     */
    private OnDeviceOnlineListener keepAliveListener = new OnDeviceOnlineListener() {


        @Override
        public void onLine(boolean isOnline, String macAddress) {
            Logc.w("####onLine " + macAddress + " " + Thread.currentThread().getName());
            DeviceStateManager.this.notifyDeviceOnLineObserver(isOnline, macAddress);
        }
    };

    public void registerKeepAlive(String deviceMacAddr) {
        // A null or empty address returns before the listener is touched.
        if (TextUtils.isEmpty(deviceMacAddr)) {
            return;
        }
        keepAliveListener.push(deviceMacAddr);
    }

    public void unRegisterKeepAlive(String deviceMacAddr) {
        // A null or empty address returns early, so relese runs only when an address is given.
        if (TextUtils.isEmpty(deviceMacAddr)) {
            return;
        }
        keepAliveListener.relese();
    }

    @Override
    public void receive(PacketModel packetModel) {
        if (packetModel == null) {
            return;
        }

        // Routes by command byte: 0x01, 0x02 and 0x04 go to the config, run and error observers
        // with the packet's MAC, body and JSON. Any other value, such as 0x03, is dropped, as is a
        // null packet above.
        switch (packetModel.getCommand()) {
            case 0x01:// 配置数据上报
                notifyConfigObserver(packetModel.getMacAddr(), packetModel.getBody(), packetModel.getJson());
                break;
            case 0x02:
                notifyRunObserver(packetModel.getMacAddr(), packetModel.getBody(), packetModel.getJson());
                // 运行数据上报
                break;
            case 0x04:
                notifyErrorObserver(packetModel.getMacAddr(), packetModel.getBody(), packetModel.getJson());
                // 错误上报
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches on runtime type: a String goes to the JSON overload of UdpDataManager.send and a
     * byte[] to the raw body overload. Null or any other type sends nothing and never reaches the
     * listener.
     */
    public <T> void send(T t, byte[] credential, String mac, OnSendListener onSendListener) throws Exception {
        if (t instanceof String) {
            String json = (String) t;
            UdpDataManager.getInstance().send(json, credential, mac, onSendListener);
        } else if (t instanceof byte[]) {
            byte[] body = (byte[]) t;
            UdpDataManager.getInstance().send(body, credential, mac, onSendListener);
        }
    }

    /**
     * Delegates straight to UdpDataManager; any exception propagates to the caller.
     */
    public void requestConfigData(byte[] credential) throws Exception {
        UdpDataManager.getInstance().requestConfigData(credential);
    }

    /**
     * A null or empty MAC counts as not on the LAN. Otherwise the address is upper-cased first, so
     * "aa:bb:cc:dd:ee:ff" is looked up as "AA:BB:CC:DD:EE:FF".
     */
    public boolean isUdp(String macAddr) {
        if (TextUtils.isEmpty(macAddr)) {
            return false;
        }
        return UdpDataManager.getInstance().isLanOnline(macAddr.toUpperCase());
    }
}
