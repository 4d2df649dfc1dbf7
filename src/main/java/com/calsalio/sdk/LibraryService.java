/*
 * Keeps two static maps keyed by interface: services holds one shared object, and classes holds a
 * class to instantiate again on each getService call. registerService fills both maps.
 * setInterface fills only services and drops any class entry for the same key. interfacesOf
 * supplies the keys for both. Both maps are ConcurrentHashMaps, so a null interface passed to a
 * lookup throws NullPointerException.
 */
package com.calsalio.sdk;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service registry shared by the libraries. An implementation is kept under every interface it
 * implements (its own, its superclasses' and their super-interfaces), and looked up by interface.
 * A later registration of the same interface replaces the earlier one. HService.getService shares
 * one object among its callers; LibraryService.getService hands each caller a new object of a class
 * registered with registerService (a screen may release what it got, as the bind screen does).
 */
public class LibraryService {

    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Class<?>> classes = new ConcurrentHashMap<>();

    /**
     * Creates the implementation through its no-argument constructor and keeps it under each
     * interface it implements.
     */
    public static void registerService(Class<?> clazz) {
        // setInterface runs first because it removes class entries; the classes put afterwards
        // stay. getService then creates a new object on each call, while getInterface keeps
        // returning the one made here.
        setInterface(create(clazz));
        for (Class<?> inter : interfacesOf(clazz)) {
            classes.put(inter, clazz);
        }
    }

    private static Object create(Class<?> clazz) {
        Object service;
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            // Lets a private no-argument constructor be used.
            constructor.setAccessible(true);
            service = constructor.newInstance();
        } catch (InvocationTargetException e) {
            // Unwraps the constructor's own exception so it becomes the cause of the
            // RuntimeException.
            throw new RuntimeException("create service " + clazz.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("create service " + clazz.getName() + " failed", e);
        }
        return service;
    }

    /**
     * Keeps an object already created under each interface it implements.
     */
    public static void setInterface(Object service) {
        for (Class<?> inter : interfacesOf(service.getClass())) {
            services.put(inter, service);
            // Setting an object drops a class registered earlier for the same interface, so
            // getService then returns this object.
            classes.remove(inter);
        }
    }

    /**
     * @return a new object of the class registered for the interface, else the object set for it,
     * or null when there is none
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> inter) {
        Class<?> clazz = classes.get(inter);
        return clazz != null ? (T) create(clazz) : (T) services.get(inter);
    }

    /**
     * @return the one object kept for the interface, or null when there is none
     */
    @SuppressWarnings("unchecked")
    public static <T> T getInterface(Class<T> inter) {
        return (T) services.get(inter);
    }

    private static Set<Class<?>> interfacesOf(Class<?> clazz) {
        Set<Class<?>> result = new LinkedHashSet<>();
        // Walks the class and its superclasses, stopping before Object, collecting interfaces in
        // the order found.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            addInterfaces(c, result);
        }
        return result;
    }

    private static void addInterfaces(Class<?> clazz, Set<Class<?>> result) {
        for (Class<?> inter : clazz.getInterfaces()) {
            // Recurses only into newly added interfaces, so one reached along two paths is visited
            // once. Example: class A implements X, and X extends Y, gives {X, Y}.
            if (result.add(inter)) {
                addInterfaces(inter, result);
            }
        }
    }
}
