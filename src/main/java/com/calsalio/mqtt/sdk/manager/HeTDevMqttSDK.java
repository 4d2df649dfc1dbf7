package com.calsalio.mqtt.sdk.manager;

import android.os.Handler;
import android.os.Looper;

import com.calsalio.library.mqtt.bean.MqttDataBean;
import com.calsalio.library.mqtt.callback.OnMqttDataListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observers of the device frames that arrive over MQTT. HetMqttManager hands every frame of a
 * registered device here; each observer gets it on the main thread and keeps the frames of its own
 * device (MqttDataBean.getDeviceId()).
 */
public class HeTDevMqttSDK {

    private static volatile HeTDevMqttSDK instance;

    private final CopyOnWriteArrayList<OnMqttDataListener> observers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HeTDevMqttSDK() {
    }

    public static HeTDevMqttSDK getInstance() {
        if (instance == null) {
            synchronized (HeTDevMqttSDK.class) {
                if (instance == null) {
                    instance = new HeTDevMqttSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Adds the listener once; registering it again changes nothing.
     */
    public void registerObserver(OnMqttDataListener listener) {
        if (listener != null) {
            observers.addIfAbsent(listener);
        }
    }

    public void unregisterObserver(OnMqttDataListener listener) {
        if (listener != null) {
            observers.remove(listener);
        }
    }

    /**
     * Gives the frame to every observer registered when it is delivered, on the main thread.
     */
    void notifyObservers(final MqttDataBean data) {
        if (data == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnMqttDataListener listener : observers) {
                    listener.onMqttReceive(data);
                }
            }
        });
    }
}
