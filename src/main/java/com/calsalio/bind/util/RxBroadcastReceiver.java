/*
 * Turns Android connectivity and WiFi broadcasts into an RxJava Observable of "is WiFi connected"
 * values. Each subscription registers its own receiver on the application context and then emits
 * the current state. Every later broadcast re-reads the state through Util.isWifiConnected.
 * Unsubscribing posts the unregister to the main looper.
 */
package com.calsalio.bind.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * <p>描述：把系统广播转成Observable</p>
 */
public class RxBroadcastReceiver {

    /**
     * Emits whether WiFi is connected: once at subscription with the current state, then on every
     * connectivity or WiFi network change. The receiver is registered on the application context
     * and removed when the subscriber unsubscribes.
     */
    public static Observable<Boolean> fromConnectivityManager(final Context context) {
        // registerReceiver and unregisterReceiver must be called on the same context object, so it
        // is captured once here and used for both.
        final Context appContext = context.getApplicationContext();
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // Each subscription gets its own receiver, so two subscribers register twice and
                // unregister independently.
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context ctx, Intent intent) {
                        // A broadcast can still arrive after unsubscription, until the posted
                        // unregister has run; this check drops it.
                        if (!subscriber.isUnsubscribed()) {
                            // The intent is ignored and the state re-read, so one network change
                            // that fires both actions emits the same value twice.
                            subscriber.onNext(Util.isWifiConnected(appContext));
                        }
                    }
                };
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                appContext.registerReceiver(receiver, filter);
                // The teardown is attached before the first emission, so a subscriber that
                // unsubscribes inside that first onNext still gets the receiver removed.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        // Unregistering must happen on the thread the receiver belongs to.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    appContext.unregisterReceiver(receiver);
                                } catch (IllegalArgumentException e) {
                                    // already unregistered
                                }
                            }
                        });
                    }
                }));
                // The current state is read after registering, so a change in between is still
                // reported by the receiver.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(Util.isWifiConnected(appContext));
                }
            }
        });
    }
}
