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
 * A later registration of the same interface replaces the earlier one.
 */
public class LibraryService {

    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    /**
     * Creates the implementation through its no-argument constructor and keeps it under each
     * interface it implements.
     */
    public static void registerService(Class<?> clazz) {
        Object service;
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            service = constructor.newInstance();
        } catch (InvocationTargetException e) {
            throw new RuntimeException("create service " + clazz.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("create service " + clazz.getName() + " failed", e);
        }
        setInterface(service);
    }

    /**
     * Keeps an object already created under each interface it implements.
     */
    public static void setInterface(Object service) {
        for (Class<?> inter : interfacesOf(service.getClass())) {
            services.put(inter, service);
        }
    }

    /**
     * @return the implementation registered for the interface, or null when there is none
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> inter) {
        return (T) services.get(inter);
    }

    /**
     * Same lookup as getService, for interfaces set with setInterface.
     */
    public static <T> T getInterface(Class<T> inter) {
        return getService(inter);
    }

    private static Set<Class<?>> interfacesOf(Class<?> clazz) {
        Set<Class<?>> result = new LinkedHashSet<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            addInterfaces(c, result);
        }
        return result;
    }

    private static void addInterfaces(Class<?> clazz, Set<Class<?>> result) {
        for (Class<?> inter : clazz.getInterfaces()) {
            if (result.add(inter)) {
                addInterfaces(inter, result);
            }
        }
    }
}
