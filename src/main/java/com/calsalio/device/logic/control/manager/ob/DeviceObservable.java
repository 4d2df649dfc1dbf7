/*
 * Keeps two observer registries, one for IDeviceObserver and one for IBleDeviceObserver, and sends
 * each device event to the observers whose target MAC matches the event's MAC. Every register,
 * unregister, clear and notify method is synchronized on the instance, so a notification pass
 * never overlaps a registration change made on another thread. Matching ignores case. The online,
 * reconnect and ready paths for BLE observers first normalise both addresses with convertValidMac,
 * while every other path compares the raw strings. An observer with a null or empty target, or an
 * event whose MAC is empty, never matches.
 */
package com.calsalio.device.logic.control.manager.ob;

import android.text.TextUtils;

import com.calsalio.log.Logc;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 观察者模式：一个对象的内部状态改变后，所有依赖于它的对象都得到通知并被自动更新； 解耦 单独用一个对只有状态管理的Java类Client 如果状态发生改变，它的所有依赖者都会收到通知；
 * 类似发布订阅接口监测回调。 设计模式中的观察者模式，抽离出接口rxjava RxJava也是基于事件的。
 * Observable在Rxjava里特指发射流，而非上面描述的主动监听者
 */
public abstract class DeviceObservable {
    /**
     * Notified by notifyDeviceOnLineObserver and by the config, run and error methods. As a
     * HashSet it holds each observer once and iterates in hash order, not registration order.
     */
    private Set<IDeviceObserver> obs = new HashSet<>();
    /**
     * Notified by the online, reconnect, ready, data, error and power methods.
     */
    private Set<IBleDeviceObserver> bleDeviceObservable = new HashSet<>();

    /**
     * Null is rejected and a duplicate is ignored, so registering twice still gives one callback
     * per event.
     */
    public synchronized void registerObserver(IDeviceObserver o) {
        if (o != null && !obs.contains(o)) {
            obs.add(o);
        }
    }

    /**
     * Removing an observer that was never registered, or null, changes nothing.
     */
    public synchronized void unregisterObserver(IDeviceObserver o) {
        if (obs.contains(o)) {
            obs.remove(o);
        }
    }

    public synchronized void registerObserver(IBleDeviceObserver o) {
        if (o != null && !bleDeviceObservable.contains(o)) {
            bleDeviceObservable.add(o);
        }
    }

    public synchronized void unregisterObserver(IBleDeviceObserver o) {
        if (bleDeviceObservable.contains(o)) {
            bleDeviceObservable.remove(o);
        }
    }

    /**
     * Empties only the IDeviceObserver set; BLE registrations stay in place.
     */
    public synchronized void clear() {
        obs.clear();
    }

    public synchronized void notifyDeviceOnLineObserver(boolean isOnline, String deviceMac) {
        Iterator<IDeviceObserver> i = obs.iterator();
        Logc.w("####notifyDeviceOnLineObserver " + deviceMac + "online:" + isOnline + " " + Thread.currentThread().getName());
        while (i.hasNext()) {
            IDeviceObserver mgr = i.next();
            // Raw comparison: an event "aabbccddeeff" matches a target "AABBCCDDEEFF" but not
            // "AA:BB:CC:DD:EE:FF".
            if (mgr != null && !TextUtils.isEmpty(deviceMac) && !TextUtils.isEmpty(mgr.getTargetDeviceMacAddress()) && deviceMac.equalsIgnoreCase(mgr.getTargetDeviceMacAddress())) {
                mgr.onDeviceOnlineListener(isOnline, deviceMac);
            }
        }
        // The address is normalised only after the first loop, so the IDeviceObserver pass still
        // saw the raw address. An address that convertValidMac rejects becomes null and reaches no
        // BLE observer.
        deviceMac = convertValidMac(deviceMac);
        Iterator<IBleDeviceObserver> ibleDeviceObserIterator = bleDeviceObservable.iterator();
        while (ibleDeviceObserIterator.hasNext()) {
            IBleDeviceObserver mgr = ibleDeviceObserIterator.next();
            if (mgr != null && !TextUtils.isEmpty(deviceMac) && !TextUtils.isEmpty(mgr.getTargetDeviceMacAddress()) && deviceMac.equalsIgnoreCase(convertValidMac(mgr.getTargetDeviceMacAddress()))) {
                // BLE observers get back their own stored target string, not the normalised event
                // address.
                mgr.onDeviceOnlineListener(isOnline, mgr.getTargetDeviceMacAddress());
            }
        }
    }

    /**
     * Returns a colon-separated MAC of 17 characters, or null when the input can't be read as one.
     * The hex letters keep their case.
     */
    public static String convertValidMac(String mac) {
        if (mac == null) return null;

        // A bare string of 12 characters gets a colon after every pair but the last, because the
        // lookahead (?!$) blocks a trailing colon. So "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6"
        // and then takes the 17-character branch.
        if (mac.length() == 12) {
            mac = mac.replaceAll(".{2}(?!$)", "$0:");
        }

        if (mac.length() == 17) {
            if (mac.matches("([A-Fa-f0-9]{2}:){5}[A-Fa-f0-9]{2}")) {
                return mac;
            }
            // Otherwise the third character is taken as the separator, and all five separators
            // must match it. "A1-B2-C3-D4-E5-F6" is rewritten with colons, while mixed separators
            // such as "A1-B2:C3-D4-E5-F6" fall through to null.
            char symbol = mac.charAt(2);
            String regular = "^[A-Fa-f0-9]{2}(" + symbol + "[A-Fa-f0-9]{2}){5}$";
            if (mac.matches(regular)) {
                return mac.replace(symbol, ':');
            }
        }

        // Any other length, or a 17-character string that fails both patterns, gives null.
        return null;

    }

    /**
     * Uses the same normalised match as the BLE loop of notifyDeviceOnLineObserver and passes each
     * observer its own target string.
     */
    public synchronized void notifyDeviceReconnectObserver(String deviceMac) {
        Logc.w("####notifyDeviceReconnectObserver " + deviceMac + "reconnect " + Thread.currentThread().getName());

        deviceMac = convertValidMac(deviceMac);
        Iterator<IBleDeviceObserver> ibleDeviceObserIterator = bleDeviceObservable.iterator();
        while (ibleDeviceObserIterator.hasNext()) {
            IBleDeviceObserver mgr = ibleDeviceObserIterator.next();
            if (mgr != null && !TextUtils.isEmpty(deviceMac) && !TextUtils.isEmpty(mgr.getTargetDeviceMacAddress()) && deviceMac.equalsIgnoreCase(convertValidMac(mgr.getTargetDeviceMacAddress()))) {
                mgr.onDeviceReconnect(mgr.getTargetDeviceMacAddress());
            }
        }
    }

    /**
     * Matches the same way as notifyDeviceReconnectObserver but calls onDeviceReady.
     */
    public synchronized void notifyDeviceReadyObserver(String deviceMac) {
        Logc.w("####notifyDeviceReadyObserver " + deviceMac + "ready " + Thread.currentThread().getName());

        deviceMac = convertValidMac(deviceMac);
        Iterator<IBleDeviceObserver> ibleDeviceObserIterator = bleDeviceObservable.iterator();
        while (ibleDeviceObserIterator.hasNext()) {
            IBleDeviceObserver mgr = ibleDeviceObserIterator.next();
            if (mgr != null && !TextUtils.isEmpty(deviceMac) && !TextUtils.isEmpty(mgr.getTargetDeviceMacAddress()) && deviceMac.equalsIgnoreCase(convertValidMac(mgr.getTargetDeviceMacAddress()))) {
                mgr.onDeviceReady(mgr.getTargetDeviceMacAddress());
            }
        }
    }

    /**
     * Raw case-insensitive match with no normalisation; body and json go to each matching observer
     * as given. The run and error methods below follow the same pattern.
     */
    public synchronized void notifyConfigObserver(String deviceMac, final byte[] body, final String json) {
        Iterator<IDeviceObserver> i = obs.iterator();
        while (i.hasNext()) {
            IDeviceObserver mgr = i.next();
            if (mgr != null && !TextUtils.isEmpty(deviceMac) && !TextUtils.isEmpty(mgr.getTargetDeviceMacAddress()) && deviceMac.equalsIgnoreCase(mgr.getTargetDeviceMacAddress())) {
                mgr.onConfigReceive(body, json);
            }
        }
    }

    public synchronized void notifyRunObserver(String deviceMac, final byte[] body, final String json) {
        Iterator<IDeviceObserver> i = obs.iterator();
        while (i.hasNext()) {
            IDeviceObserver mgr = i.next();
            if (mgr != null && !TextUtils.isEmpty(deviceMac) && !TextUtils.isEmpty(mgr.getTargetDeviceMacAddress()) && deviceMac.equalsIgnoreCase(mgr.getTargetDeviceMacAddress())) {
                mgr.onRunReceive(body, json);
            }
        }
    }

    public synchronized void notifyErrorObserver(String deviceMac, final byte[] body, final String json) {
        Iterator<IDeviceObserver> i = obs.iterator();
        while (i.hasNext()) {
            IDeviceObserver mgr = i.next();
            if (mgr != null && !TextUtils.isEmpty(deviceMac) && !TextUtils.isEmpty(mgr.getTargetDeviceMacAddress()) && deviceMac.equalsIgnoreCase(mgr.getTargetDeviceMacAddress())) {
                mgr.onErrorReceive(body, json);
            }
        }
    }


    /**
     * 通知蓝牙设备数据上报
     *
     * @param cmd
     * @param deviceMac
     * @param body
     * @param json
     */
    public synchronized void notifyBleDataObserver(int cmd, String deviceMac, final byte[] body, final String json) {
        // Unlike the online, reconnect and ready paths, this BLE path compares the raw MAC. A
        // dash-separated or bare event address only reaches observers whose target is written the
        // same way, apart from case.
        Iterator<IBleDeviceObserver> i = bleDeviceObservable.iterator();
        while (i.hasNext()) {
            IBleDeviceObserver mgr = i.next();
            if (mgr != null && !TextUtils.isEmpty(deviceMac) && !TextUtils.isEmpty(mgr.getTargetDeviceMacAddress()) && deviceMac.equalsIgnoreCase(mgr.getTargetDeviceMacAddress())) {
                mgr.onReceive(cmd, body, json);
            }
        }
    }

    /**
     * 通知蓝牙设备异常上报
     *
     * @param deviceMac
     * @param errorReason
     */
    public synchronized void notifyBleDeviceErrorObserver(String deviceMac, String errorReason) {
        // Raw MAC match; only the reason string is passed on.
        Iterator<IBleDeviceObserver> i = bleDeviceObservable.iterator();
        while (i.hasNext()) {
            IBleDeviceObserver mgr = i.next();
            if (mgr != null && !TextUtils.isEmpty(deviceMac) && !TextUtils.isEmpty(mgr.getTargetDeviceMacAddress()) && deviceMac.equalsIgnoreCase(mgr.getTargetDeviceMacAddress())) {
                mgr.onDeviceError(errorReason);
            }
        }
    }

    /**
     * 通知设备电量上报
     *
     * @param deviceMac
     * @param body
     */
    public synchronized void notifyBlePowerObserver(String deviceMac, final byte[] body) {
        // Raw MAC match, as in the data and error methods.
        Iterator<IBleDeviceObserver> i = bleDeviceObservable.iterator();
        while (i.hasNext()) {
            IBleDeviceObserver mgr = i.next();
            if (mgr != null && !TextUtils.isEmpty(deviceMac) && !TextUtils.isEmpty(mgr.getTargetDeviceMacAddress()) && deviceMac.equalsIgnoreCase(mgr.getTargetDeviceMacAddress())) {
                // Read only once a matching observer is found, and again for each match; body must
                // then hold at least one byte, or an ArrayIndexOutOfBoundsException is thrown. The
                // byte is sign-extended, so 0x64 gives 100 but 0xC8 gives -56.
                int power = Integer.valueOf(body[0]);
                mgr.onPower(power);
            }
        }
    }
}
