/*
 * Carries a typed event through a fixed pipeline: flow first notifies every registered observer,
 * then asks each interceptor in registration order, and runs process only if no interceptor
 * returns true. Context, extras, observers and interceptors live in one EventInfo. The copy
 * constructor shares that EventInfo rather than copying it, so an event built from another sees
 * and changes the same lists and Bundle.
 */
package com.meltezo.common;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class EventFlow {

    public interface IEventObserver {
        void onEvent(EventFlow event);
    }


    public interface IEventProcessor{
        void process();
    }

    public interface IInterceptor {
        //return true则中断事件传递
        boolean intercept(EventFlow event);
    }

    public static class EventInfo {
        public Context context;
        public final Bundle extra = new Bundle();
        public final List<IEventObserver> observers = new ArrayList<>();
        public final List<IInterceptor> interceptors = new ArrayList<>();
    }

    protected EventInfo info = null;
    protected int type;

    public EventFlow(Context context, int type) {
        this.info = new EventInfo();
        this.info.context = context;
        this.type = type;
    }

    /**
     * Only the type is copied; registering an observer on either event registers it on both.
     */
    public EventFlow(EventFlow event) {
        this.info = event.info;
        this.type = event.type;
    }

    public EventInfo getInfo() {
        return info;
    }

    public Bundle getExtra() {
        return info.extra;
    }

    public void registerObserver(IEventObserver observer) {
        if (!info.observers.contains(observer)) {
            info.observers.add(observer);
        }
    }

    public void unregisterObserver(IEventObserver observer) {
        info.observers.remove(observer);
    }


    public void registerInterceptor(IInterceptor interceptor) {
        if (!info.interceptors.contains(interceptor)) {
            info.interceptors.add(interceptor);
        }
    }

    public void unregisterInterceptor(IInterceptor interceptor) {
        info.interceptors.remove(interceptor);
    }

    public Context getContext() {
        return info.context;
    }

    public int getType() {
        return type;
    }

    public void flow() {
        for (IEventObserver observer : info.observers) {
            observer.onEvent(this);
        }

        // Observers are notified first, so they run even when an interceptor stops the flow.
        for (IInterceptor interceptor : info.interceptors) {
            boolean result = interceptor.intercept(this);
            if (result) {
                return;
            }
        }
        process();
    }

    /**
     * Empty by default; a subclass overrides it as the step that interceptors can veto.
     */
    public void process(){

    }

    /**
     * Bundle.getInt returns 0 for a missing key, so an absent value and a zero look the same.
     */
    public int getInt(String key) {
        return this.info.extra.getInt(key);
    }
}
