/*
 * Routes plugin download events to listeners by integer id. Each start method registers the
 * listener under its hashCode and passes that same id to H5PlugDownloadIntentService. Events come
 * back through notifyObservers, which hands each H5StatusBean to the listener whose key equals its
 * event id. Listeners stay registered until unregisterObserver or clear removes them.
 * checkCommAndDevVersion finds its listener through the id that loadCommAndDevFirst stores in the
 * DeviceBean extra, so that call must come first for the listener to receive the new activity.
 */
package com.calsalio.h5.sdk.down;

import android.app.Activity;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.sdk.bean.DevPluginBean;
import com.calsalio.h5.sdk.down.bean.H5StatusBean;
import com.calsalio.h5.sdk.down.callback.OnPlugDownloadListener;
import com.calsalio.h5.sdk.down.service.H5PlugDownloadIntentService;
import com.calsalio.log.Logc;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class H5DownManager {

    private static H5DownManager instance = null;

    /**
     * The class lock is taken only while no instance exists; later calls return the stored one.
     */
    public static H5DownManager getInstance() {
        if (null == instance) {
            synchronized (H5DownManager.class) {
                if (null == instance) instance = new H5DownManager();
            }
        }
        return instance;
    }

    /**
     * Keys are listener hashCodes; the concurrent map lets notifyObservers iterate while other
     * threads add or remove entries.
     */
    private ConcurrentHashMap<Integer, OnPlugDownloadListener> observers = new ConcurrentHashMap<>();


    /**
     * A null id or listener is ignored; reusing an id replaces the earlier listener.
     */
    public synchronized void registerObserver(Integer obj, OnPlugDownloadListener observer) {
        if (observer != null && obj != null) {
            observers.put(obj, observer);
        }
    }

    public synchronized void unregisterObserver(Integer obj) {
        if (obj != null) {
            observers.remove(obj);
        }
    }

    public void clear() {
        observers.clear();
    }

    /**
     * when the event has changed,you call this method
     *
     * @param data
     */
    public void notifyObservers(H5StatusBean data) {
        if (data == null) return;

        Iterator<Map.Entry<Integer, OnPlugDownloadListener>> entries = observers.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Integer, OnPlugDownloadListener> entry = entries.next();
            Integer key = entry.getKey();
            // Keys are unique, so at most one listener receives an event: a bean with event id
            // 12345 reaches only the listener stored under 12345.
            if (data.getEventId().intValue() == key.intValue()) {
                OnPlugDownloadListener value = entry.getValue();
                if (value != null) {
                    value.onDownloadEvent(data);
                }
            }
        }
    }


    /**
     * 检测通用和设备插件是否有更新
     *
     * @param deviceBean
     * @param currentActivity
     */
    public void checkCommAndDevVersion(DeviceBean deviceBean, Activity currentActivity) {
        if (currentActivity != null) {

            // Stays -1 when the extra is not an Integer; the service is still called with -1.
            int hashCode = -1;
            Object extra = deviceBean.getExtra();

            if (extra != null && extra instanceof Integer) {
                hashCode = (Integer) extra;
                OnPlugDownloadListener observer = observers.get(hashCode);
                if (observer != null) {
                    observer.setCurrentActivity(currentActivity);
                }
            }

            Logc.e("====>checkCommAndDevVersion:" + hashCode);
            H5PlugDownloadIntentService.checkCommAndDevVersion(currentActivity, deviceBean, hashCode);
        }
    }

    public void loadCommAndDevFirst(DeviceBean deviceBean, OnPlugDownloadListener observer) {
        Logc.e("====>loadCommAndDevFirst:" + (observer != null ? observer.hashCode() : -1));
        if (observer != null) {
            // The hashCode is written into the bean so a later checkCommAndDevVersion with the
            // same bean can find this listener.
            int hashCode = observer.hashCode();
            deviceBean.setExtra(hashCode);
            registerObserver(hashCode, observer);
            H5PlugDownloadIntentService.loadCommAndDevFirst(observer.getContext(), deviceBean, observer != null ? observer.hashCode() : -1);
        }
    }


    public void updateDevPlugin(DevPluginBean devPluginBean, OnPlugDownloadListener observer) {
        Logc.e("====>updateDevPlugin:" + (observer != null ? observer.hashCode() : -1));
        if (observer != null) {
            registerObserver(observer.hashCode(), observer);
            H5PlugDownloadIntentService.updateDevPlugin(observer.getContext(), devPluginBean, observer != null ? observer.hashCode() : -1);
        }
    }

    /**
     * 启动下载
     *
     * @param observer 下载监听者
     */
    public void startDownloadH5CommPlug(OnPlugDownloadListener observer) {
        if (observer != null) {
            registerObserver(observer.hashCode(), observer);
            H5PlugDownloadIntentService.startDownloadH5CommPlug(observer.getContext(), observer != null ? observer.hashCode() : -1);
        }
    }

}
