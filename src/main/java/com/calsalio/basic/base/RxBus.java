/*
 * Routes events by tag through one PublishSubject per registration. register() builds a subject,
 * subscribes the action on the main thread, and records the tag, subject, subscription and owner.
 * post() finds every subject with an equal tag and pushes the content to each. The unregister and
 * clear methods complete the subject, unsubscribe, and remove the record. All access to the
 * registration list goes through that list's own lock.
 */
package com.calsalio.basic.base;

import com.calsalio.log.Logc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Process-wide event bus keyed by tag. Every register() gets its own subject, so one post reaches
 * all registrations of that tag. Handlers run on the main thread whatever thread posted.
 * Registrations are also grouped by the owner class passed to register(), so clear(Class) releases
 * everything one owner registered.
 */
public class RxBus {

    /**
     * Volatile so that the double-checked creation in getInstance() publishes a fully built
     * instance to other threads.
     */
    private static volatile RxBus instance;

    /**
     * One entry per register() call, in registration order.
     */
    private final List<Registration> registrations = new ArrayList<>();

    private RxBus() {
    }

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    /**
     * Subscribes action to events posted under tag. The returned observable identifies this
     * registration for unregister(tag, observable).
     */
    @SuppressWarnings("unchecked")
    public <T> Observable<T> register(Object tag, final Action1<T> action, Class<?> clazz) {
        // SerializedSubject lets several threads call onNext() on the same subject without
        // breaking Rx's rule of sequential delivery.
        Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());
        // The subject itself is returned, which lets unregister(tag, observable) find the
        // registration by reference.
        Observable<T> observable = (Observable<T>) subject;
        // Buffered: a burst of posts (download progress) must not overflow observeOn's queue.
        Subscription subscription = observable
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An exception in the handler ends this registration; it is logged here
                        // instead of crashing the main thread.
                        Logc.e("RxBus handler of " + tag + " failed: " + throwable);
                    }
                });
        synchronized (registrations) {
            registrations.add(new Registration(tag, subject, subscription, clazz));
        }
        return observable;
    }

    /**
     * Hands content to every registration of tag. Registrations that were released do not receive
     * it.
     */
    public void post(Object tag, Object content) {
        // Targets are copied under the lock and fed outside it, so a post never holds the lock
        // while emitting. A registration added or removed in the meantime does not disturb the
        // loop.
        List<Subject<Object, Object>> targets = new ArrayList<>();
        synchronized (registrations) {
            for (Registration registration : registrations) {
                if (equalsTag(registration.tag, tag)) {
                    targets.add(registration.subject);
                }
            }
        }
        for (Subject<Object, Object> subject : targets) {
            subject.onNext(content);
        }
    }

    /**
     * Releases the one registration that register() returned observable for.
     */
    public void unregister(Object tag, Observable<?> observable) {
        if (observable == null) {
            return;
        }
        synchronized (registrations) {
            Iterator<Registration> iterator = registrations.iterator();
            while (iterator.hasNext()) {
                Registration registration = iterator.next();
                // This is a reference comparison: only the very observable that register()
                // returned matches, not one from another registration of the same tag.
                if (registration.subject == observable && equalsTag(registration.tag, tag)) {
                    registration.release();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Releases every registration made with clazz as owner.
     */
    public void unregister(Class<?> clazz) {
        clear(clazz);
    }

    /**
     * Releases every registration made with clazz as owner.
     */
    public void clear(Class<?> clazz) {
        synchronized (registrations) {
            Iterator<Registration> iterator = registrations.iterator();
            while (iterator.hasNext()) {
                Registration registration = iterator.next();
                // Owners are compared by reference, so a subclass does not match its superclass. A
                // null clazz matches registrations made with a null owner.
                if (registration.owner == clazz) {
                    registration.release();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Releases all registrations of every owner.
     */
    public void clearEvent() {
        synchronized (registrations) {
            for (Registration registration : registrations) {
                registration.release();
            }
            registrations.clear();
        }
    }

    private static boolean equalsTag(Object a, Object b) {
        // Tags match by equals(). A null tag matches only null, so posting under null reaches only
        // registrations made with a null tag.
        return a == null ? b == null : a.equals(b);
    }

    private static class Registration {
        final Object tag;
        final Subject<Object, Object> subject;
        final Subscription subscription;
        final Class<?> owner;

        Registration(Object tag, Subject<Object, Object> subject, Subscription subscription, Class<?> owner) {
            this.tag = tag;
            this.subject = subject;
            this.subscription = subscription;
            this.owner = owner;
        }

        /**
         * Completing the subject ends its stream, and unsubscribing as well drops events still
         * queued for the main thread. The check skips subscriptions that have already ended, such
         * as one whose handler failed.
         */
        void release() {
            subject.onCompleted();
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }
}
