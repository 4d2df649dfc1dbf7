/*
 * Registration is static and works without getInstance. Only notify needs the instance, and it
 * walks the shared static list.
 */
package com.calsalio.library.login.ob;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each login state change to every registered observer, in registration order, on the
 * caller's thread.
 */
public class LoginObserver {

    /**
     * Copy-on-write list: notify iterates a snapshot, so an observer may unregister itself inside
     * onLoginState without disturbing the loop.
     */
    private static final List<ILoginObserver> observers = new CopyOnWriteArrayList<>();

    private static LoginObserver instance = null;

    public static LoginObserver getInstance() {
        if (instance == null) {
            synchronized (LoginObserver.class) {
                if (instance == null) {
                    instance = new LoginObserver();
                }
            }
        }
        return instance;
    }

    public static void registerObserver(ILoginObserver observer) {
        // There is no duplicate check, so registering the same observer twice makes it receive
        // each state twice, and one unregister removes only one occurrence.
        observers.add(observer);
    }

    public static void unregisterObserver(ILoginObserver observer) {
        observers.remove(observer);
    }

    public void notify(LoginState loginState) {
        for (ILoginObserver observer : observers) {
            observer.onLoginState(loginState);
        }
    }
}
