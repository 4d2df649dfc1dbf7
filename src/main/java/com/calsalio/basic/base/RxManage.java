/*
 * Tracks, per instance, the RxBus observables it registered by event name and the request
 * subscriptions it was given, so one clear() undoes both. Registration and posting are delegated
 * to the process-wide RxBus. Every manager registers with RxManage.class as owner, so
 * RxBus.clear(RxManage.class) would release the registrations of all managers at once.
 */
package com.calsalio.basic.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Keeps the event registrations and request subscriptions of one owner (a presenter, a service, a
 * screen) so they can be released together with clear(). Events travel over the shared RxBus, so a
 * post from any RxManage reaches the registrations of every RxManage and of RxBus itself.
 */
public class RxManage {

    private static volatile RxManage instance;

    private final RxBus mRxBus = RxBus.getInstance();
    /**
     * Event name to the observables registered under it by this manager.
     */
    private final Map<String, List<Observable<?>>> mObservables = new HashMap<>();
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public RxManage() {
    }

    /**
     * Shared manager for callers that do not keep their own.
     */
    public static RxManage getInstance() {
        if (instance == null) {
            synchronized (RxManage.class) {
                if (instance == null) {
                    instance = new RxManage();
                }
            }
        }
        return instance;
    }

    /**
     * Calls action on the main thread for every event posted under eventName, until
     * unregister(eventName) or clear().
     */
    public void register(String eventName, Action1<Object> action1) {
        Observable<Object> observable = mRxBus.register(eventName, action1, RxManage.class);
        synchronized (mObservables) {
            List<Observable<?>> list = mObservables.get(eventName);
            if (list == null) {
                list = new ArrayList<>();
                mObservables.put(eventName, list);
            }
            list.add(observable);
        }
    }

    /**
     * Drops every registration this manager made under eventName.
     */
    public void unregister(String eventName) {
        List<Observable<?>> list;
        synchronized (mObservables) {
            // The list is removed under this lock and unregistered outside it, so this lock is
            // never held while RxBus takes its own.
            list = mObservables.remove(eventName);
        }
        if (list != null) {
            for (Observable<?> observable : list) {
                mRxBus.unregister(eventName, observable);
            }
        }
    }

    /**
     * Sends content to every registration of tag.
     */
    public void post(Object tag, Object content) {
        mRxBus.post(tag, content);
    }

    /**
     * Keeps a request subscription so clear() can cancel it.
     */
    public void add(Subscription subscription) {
        synchronized (this) {
            if (mCompositeSubscription.isUnsubscribed()) {
                // A CompositeSubscription that has been unsubscribed unsubscribes anything added
                // to it right away. After clear(), a fresh one is therefore created so the manager
                // stays usable.
                mCompositeSubscription = new CompositeSubscription();
            }
            mCompositeSubscription.add(subscription);
        }
    }

    /**
     * Cancels the kept subscriptions and drops all registrations of this manager.
     */
    public void clear() {
        synchronized (this) {
            mCompositeSubscription.unsubscribe();
        }
        List<String> names;
        synchronized (mObservables) {
            // Names are copied first because unregister() removes entries from the map, which
            // would break direct iteration over keySet().
            names = new ArrayList<>(mObservables.keySet());
        }
        for (String name : names) {
            unregister(name);
        }
    }
}
