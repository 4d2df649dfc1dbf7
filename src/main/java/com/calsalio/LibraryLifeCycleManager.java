/*
 * Creates library life cycle objects by reflection in registration order and later terminates them
 * in the same order. One shared instance holds the queue of ArgsBeans and the list of created
 * objects, and createdCount marks how far the queue has been worked through.
 */
package com.calsalio;

import android.app.Application;

import com.calsalio.sdk.ArgsBean;
import com.calsalio.sdk.ILibraryLifeCycle;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the registered library life cycles. onCreate creates each registered class by reflection
 * (with the constructor arguments of its ArgsBean) and calls its onCreate; onTerminate calls
 * onTerminate on every life cycle created. Life cycles registered while onCreate runs (from a
 * static block of a class being created) are created in the same pass.
 */
public class LibraryLifeCycleManager {

    private static LibraryLifeCycleManager instance;

    private final List<ArgsBean> registered = new ArrayList<>();
    private final List<ILibraryLifeCycle> created = new ArrayList<>();
    /**
     * Only grows, so a later onCreate call creates just the entries registered since the previous
     * call.
     */
    private int createdCount = 0;

    public static synchronized LibraryLifeCycleManager getInstance() {
        if (instance == null) {
            instance = new LibraryLifeCycleManager();
        }
        return instance;
    }

    public LibraryLifeCycleManager register(Class<?> clazz) {
        return register(new ArgsBean(clazz));
    }

    public synchronized LibraryLifeCycleManager register(ArgsBean argsBean) {
        registered.add(argsBean);
        return this;
    }

    public void onCreate(Application application) {
        // Index loop: creating a class may run its static block, which can register more life
        // cycles onto the end of the list.
        while (true) {
            ArgsBean next;
            // The lock covers only picking the next entry, not creation or onCreate, so other
            // threads can register in the meantime.
            synchronized (this) {
                if (createdCount >= registered.size()) {
                    return;
                }
                // The index moves before creating, so an entry whose creation throws is not
                // retried by a later onCreate.
                next = registered.get(createdCount++);
            }
            ILibraryLifeCycle lifeCycle = create(next);
            synchronized (this) {
                // Added before its onCreate runs, so a life cycle whose onCreate throws still gets
                // onTerminate.
                created.add(lifeCycle);
            }
            lifeCycle.onCreate(application);
        }
    }

    public void onTerminate() {
        List<ILibraryLifeCycle> lifeCycles;
        synchronized (this) {
            // Copied under the lock, then called outside it.
            lifeCycles = new ArrayList<>(created);
        }
        for (ILibraryLifeCycle lifeCycle : lifeCycles) {
            lifeCycle.onTerminate();
        }
    }

    private ILibraryLifeCycle create(ArgsBean argsBean) {
        Class<?> clazz = argsBean.getClazz();
        try {
            // The constructor must take exactly the types that ArgsBean gives; setAccessible lets
            // a private one be used.
            Constructor<?> constructor = clazz.getDeclaredConstructor(argsBean.getArgsTypes());
            constructor.setAccessible(true);
            return (ILibraryLifeCycle) constructor.newInstance(argsBean.getArgs());
        } catch (InvocationTargetException e) {
            // Passes on what the constructor itself threw instead of the reflection wrapper.
            throw new RuntimeException("create life cycle " + clazz.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException | ClassCastException e) {
            // ClassCastException means the class does not implement ILibraryLifeCycle.
            throw new RuntimeException("create life cycle " + clazz.getName() + " failed", e);
        }
    }
}
