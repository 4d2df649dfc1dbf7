/*
 * Keeps a process-wide map from integer ids to BaseModule instances, reached through a lazily
 * created singleton. A module can be registered as a ready object, created by reflection from a
 * class with a public no-argument constructor, or built from a ClassBean's constructor parameter
 * types and arguments. Every path ends in the id-and-instance registration, where a later module
 * under the same id replaces the earlier one. Registration failures are printed and swallowed, so
 * a caller only notices through getModule returning null.
 */
package com.calsalio.module;

import com.calsalio.module.base.BaseModule;
import com.calsalio.module.bean.ClassBean;
import com.calsalio.module.util.ModuleUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class BindModuleManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile BindModuleManager instance = null;

    private Map<Integer, BaseModule> modules = new HashMap<>();

    /**
     * Package-private, so code outside this package goes through getInstance.
     */
    BindModuleManager() {
    }

    public static BindModuleManager getInstance() {
        if (instance == null) {
            synchronized (BindModuleManager.class) {
                if (instance == null) {
                    instance = new BindModuleManager();
                }
            }
        }
        return instance;
    }

    /**
     * 自动注册模块
     */
    public void registerModule(BaseModule module) {
        // A null module is ignored; the key comes from the module itself, and if getModuleId
        // throws, the exception is printed and nothing is stored.
        if (module != null) {
            try {
                int productId = module.getModuleId();
                if (modules.containsKey(productId)) {
                    modules.remove(productId);
                }
                modules.put(productId, module);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 手动注册模块
     */
    public void registerModule(int productId, BaseModule module) {
        // The given id is used instead of the module's own getModuleId value, so one module may be
        // stored under several ids.
        if (module != null) {
            try {
                if (modules.containsKey(productId)) {
                    modules.remove(productId);
                }
                modules.put(productId, module);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 自动注册模块
     * 注意：请确保模块拥有默认构造函数
     */
    public void registerModule(Class clazz) {
        try {
            Class<?> cls = Class.forName(clazz.getName());
            // getConstructor only finds a public no-argument constructor; without one
            // NoSuchMethodException is printed and nothing is registered.
            Constructor<?> cons = cls.getConstructor();
            BaseModule module = (BaseModule) cons.newInstance();
            if (module == null) {
                throw new Exception("registerModule failed.");
            }
            registerModule(module.getModuleId(), module);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 手动注册模块
     * 注意：请确保模块拥有默认构造函数
     */
    public void registerModule(int productId, Class clazz) {
        try {
            Class<?> cls = Class.forName(clazz.getName());
            Constructor<?> cons = cls.getConstructor();
            BaseModule module = (BaseModule) cons.newInstance();
            if (module == null) {
                throw new Exception("registerModule failed.");
            }
            registerModule(productId, module);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取模块
     */
    public <T extends BaseModule> T getModule(int productId) {
        // Unchecked cast: asking for the wrong subtype fails with ClassCastException at the
        // caller's assignment, not here; an unknown id returns null.
        return (T) modules.get(productId);
    }

    /**
     * 获取随机的模块ID
     */
    public int getRandomModuleId() {
        // Draws again until the id is not a key of the map; the id is not reserved, so it stays
        // free only until something registers under it.
        int productId = ModuleUtil.getFiveRandomInteger();
        while (modules.containsKey(productId)) {
            productId = ModuleUtil.getFiveRandomInteger();
        }
        return productId;
    }


    /**
     * 按 ClassBean 中的构造参数创建并注册模块
     */
    public void registerModule(ClassBean<?> module) {
        if (module != null) {
            try {
                // The parameter types must match a public constructor exactly and the arguments
                // are passed in the same order; an exception thrown inside the constructor arrives
                // wrapped in InvocationTargetException and is printed.
                Constructor<?> constructor = getConstructor(module.getClazz(), module.getParamTypes());
                BaseModule bModule = (BaseModule) newObject(constructor, module.getArgs());
                if (bModule == null) {
                    throw new Exception("registerModule failed.");
                }
                registerModule(bModule.getModuleId(), bModule);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据对象来得到构造函数
     */
    private static Constructor<?> getConstructor(Class objectClass,
                                                 Class<?>... parameterTypes) throws ClassNotFoundException,
            NoSuchMethodException {
        Class<?> cls = Class.forName(objectClass.getName());
        Constructor<?> cons = cls.getConstructor(parameterTypes);
        return cons;
    }


    /**
     * 根据包名得到构造函数
     */
    private static Constructor<?> getConstructor(String packageName,
                                                 Class<?>... parameterTypes) throws ClassNotFoundException,
            NoSuchMethodException {
        Class<?> cls = Class.forName(packageName);
        Constructor<?> cons = cls.getConstructor(parameterTypes);
        return cons;
    }

    /**
     * 根据构造函数和参数得到对象
     *
     * @param constructor 构造函数
     */
    private static Object newObject(Constructor<?> constructor,
                                    Object... initargs) throws IllegalAccessException, InvocationTargetException, InstantiationException {
        return constructor.newInstance(initargs);
    }

}
