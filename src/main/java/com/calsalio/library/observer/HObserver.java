/*
 * Lazily created singleton that forwards any non-null object to RxBus, keyed by the name of its
 * runtime class.
 */
package com.calsalio.library.observer;

import com.calsalio.basic.base.RxBus;

/**
 * Hands SDK events to the app over the shared event bus. An event is posted under the full name of
 * its class, so the app receives, say, a ShortCutArgsBean with
 * {@code RxManage.getInstance().register(ShortCutArgsBean.class.getName(), action)}; the action runs
 * on the main thread.
 */
public class HObserver {

    /**
     * volatile makes the double-checked creation in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile HObserver instance;

    private HObserver() {
    }

    public static HObserver getInstance() {
        if (instance == null) {
            synchronized (HObserver.class) {
                if (instance == null) {
                    instance = new HObserver();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the event to every registration under its class name. A null event is dropped.
     */
    public void post(Object event) {
        if (event == null) {
            return;
        }
        // getClass gives the runtime type, so an event of a subclass is posted under the subclass
        // name and does not reach registrations made for its parent class.
        RxBus.getInstance().post(event.getClass().getName(), event);
    }
}
