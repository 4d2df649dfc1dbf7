/*
 * Registry that lets modules look up host-supplied implementations by interface. All public
 * methods are synchronized on the class, which guards the three maps, including the instance cache
 * filled by obtain.
 */
package com.calsalio.module.api;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 模块所需外部能力的注册中心
 * The host registers implementation classes, either against an interface
 * (registerService(IQrScanApi.class, QrScanApi.class)) or on their own
 * (registerService(WifiBaseInterceptor.class)), and modules look them up by interface.
 * <p>
 * Only classes are kept at registration. Each implementation is created through its no-argument
 * constructor on the first lookup that needs it, and that one object is returned by every later
 * lookup, so state set on it (for example by an interceptor's init) is seen by the next caller.
 */
public class ModuleApiService {

    /**
     * 接口 -> 指定的实现类
     */
    private static final Map<Class<?>, Class<?>> bindings = new HashMap<>();

    /**
     * 所有注册过的实现类，按注册顺序
     */
    private static final Set<Class<?>> services = new LinkedHashSet<>();

    /**
     * 实现类 -> 已创建的对象
     */
    private static final Map<Class<?>, Object> instances = new HashMap<>();

    /**
     * Only static methods are used, so no instances are made.
     */
    private ModuleApiService() {
    }

    /**
     * 将实现类注册为某个接口的实现，同一接口再次注册时替换之前的实现
     *
     * @param inter 接口
     * @param clazz 实现类，需有无参构造函数
     */
    public static synchronized void registerService(Class<?> inter, Class<?> clazz) {
        if (inter == null || clazz == null) {
            return;
        }
        // A later binding for the same interface replaces the earlier one, but the earlier class
        // stays in services and can still be found by scanning.
        bindings.put(inter, clazz);
        // Bound classes also join services, so getInstances and the fallback scan of getInstance
        // can find them.
        services.add(clazz);
    }

    /**
     * 注册实现类，按它实现的接口被查找；重复注册同一个类只保留一份
     *
     * @param clazz 实现类，需有无参构造函数
     */
    public static synchronized void registerService(Class<?> clazz) {
        if (clazz == null) {
            return;
        }
        services.add(clazz);
    }

    /**
     * 获取接口的实现：优先取为该接口指定的实现类，否则取最先注册的实现了该接口的类
     *
     * @return 实现对象，没有注册或无法创建时为 null
     */
    public static synchronized <T> T getInstance(Class<T> inter) {
        if (inter == null) {
            return null;
        }
        // The bound class is tried first; if it cannot be created or does not implement inter,
        // isInstance is false and lookup continues with the scan.
        Class<?> clazz = bindings.get(inter);
        if (clazz != null) {
            Object service = obtain(clazz);
            if (inter.isInstance(service)) {
                return inter.cast(service);
            }
        }
        // The scan follows registration order, so when two classes implement inter, the one
        // registered first wins, and a class that fails to construct is skipped.
        for (Class<?> item : services) {
            if (inter.isAssignableFrom(item)) {
                Object service = obtain(item);
                if (service != null) {
                    return inter.cast(service);
                }
            }
        }
        return null;
    }

    /**
     * 获取接口的全部实现，按注册顺序
     *
     * @return 实现对象列表，没有时为空列表
     */
    public static synchronized <T> List<T> getInstances(Class<T> inter) {
        List<T> result = new ArrayList<>();
        if (inter == null) {
            return result;
        }
        // A LinkedHashMap keyed by class removes duplicates and keeps order: the bound class
        // first, then the other implementations in registration order.
        Map<Class<?>, Boolean> seen = new LinkedHashMap<>();
        // Since bindings is keyed by interface, at most one entry can match here.
        for (Map.Entry<Class<?>, Class<?>> entry : bindings.entrySet()) {
            if (entry.getKey() == inter) {
                seen.put(entry.getValue(), Boolean.TRUE);
            }
        }
        for (Class<?> item : services) {
            if (inter.isAssignableFrom(item)) {
                seen.put(item, Boolean.TRUE);
            }
        }
        for (Class<?> item : seen.keySet()) {
            Object service = obtain(item);
            // Classes that failed to construct give null and are left out of the result.
            if (inter.isInstance(service)) {
                result.add(inter.cast(service));
            }
        }
        return result;
    }

    /**
     * Returns the one object of clazz, creating it on first use. A class that cannot be created
     * is reported and yields null; creation is tried again on the next lookup.
     */
    private static Object obtain(Class<?> clazz) {
        // obtain is reached only from the synchronized public methods, so the check and the put
        // below cannot race.
        Object service = instances.get(clazz);
        if (service != null) {
            return service;
        }
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            // setAccessible lets a private no-argument constructor be used.
            constructor.setAccessible(true);
            service = constructor.newInstance();
            // Only a successful creation is cached, so a failing class is tried again on every
            // lookup.
            instances.put(clazz, service);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return service;
    }
}
