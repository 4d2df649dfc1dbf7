/*
 * Holds a map from integer product ids to BaseModule instances and registers modules into it in
 * several ways: a ready module under its own id or a given id, a module created by reflection from
 * a class with a public no-argument constructor, or one built from a ClassBean's constructor
 * parameter types and arguments. Each of these paths ends in storing the module under an id,
 * replacing any module already stored there. Failures are printed and swallowed rather than
 * thrown. getModule reads entries back, and getRandomModuleId picks an id not yet in the map.
 */
package com.calsalio.module;

import com.calsalio.module.base.BaseModule;
import com.calsalio.module.bean.ClassBean;
import com.calsalio.module.util.ModuleUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class ProductIdManager {

    private static volatile BindModuleManager instance = null;

    /**
     * Keyed by product id; the registerProductId methods fill it, and getModule and
     * getRandomModuleId read it.
     */
    private Map<Integer, BaseModule> modules = new HashMap<>();

    /**
     * Package-private, so only code in this package can create an instance.
     */
    ProductIdManager() {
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
    public void registerProductId(BaseModule baseModule) {
        // A null module is ignored; the key is the module's own getModuleId value, and if that
        // call throws, the exception is printed and nothing is stored.
        if (baseModule != null) {
            try {
                int productId = baseModule.getModuleId();
                if (modules.containsKey(productId)) {
                    modules.remove(productId);
                }
                modules.put(productId, baseModule);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 手动注册模块
     */
    public void registerProductId(int productId, BaseModule baseModule) {
        if (baseModule != null) {
            try {
                // Registering under an id already present replaces the earlier module.
                if (modules.containsKey(productId)) {
                    modules.remove(productId);
                }
                modules.put(productId, baseModule);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 自动注册模块
     * 注意：请确保模块拥有默认构造函数
     */
    public void registerProductId(Class clazz) {
        try {
            Class<?> cls = Class.forName(clazz.getName());
            // Requires a public no-argument constructor; without one NoSuchMethodException is
            // printed and nothing is registered.
            Constructor<?> cons = cls.getConstructor();
            BaseModule productId = (BaseModule) cons.newInstance();
            if (productId == null) {
                throw new Exception("registerProductId failed.");
            }
            registerProductId(productId.getModuleId(), productId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 手动注册模块
     * 注意：请确保模块拥有默认构造函数
     */
    public void registerProductId(int productId, Class clazz) {
        try {
            Class<?> cls = Class.forName(clazz.getName());
            // The id supplied by the caller is used, not the new module's getModuleId value.
            Constructor<?> cons = cls.getConstructor();
            BaseModule module = (BaseModule) cons.newInstance();
            if (module == null) {
                throw new Exception("registerProductId failed.");
            }
            registerProductId(productId, module);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取模块
     */
    public <T extends BaseModule> T getModule(int productId) {
        // An unknown id returns null; the cast to T is unchecked, so a wrong type fails later at
        // the caller's assignment.
        return (T) modules.get(productId);
    }

    /**
     * 获取随机的模块ID
     */
    public int getRandomModuleId() {
        // Repeats the draw until the id is not yet a key; with an empty map the first draw is
        // returned.
        int productId = ModuleUtil.getFiveRandomInteger();
        while (modules.containsKey(productId)) {
            productId = ModuleUtil.getFiveRandomInteger();
        }
        return productId;
    }


    /**
     * 按 ClassBean 中的构造参数创建并注册模块
     */
    public void registerProductId(ClassBean<?> productId) {
        if (productId != null) {
            try {
                // Looks up a public constructor whose parameter types match getParamTypes exactly,
                // then invokes it with getArgs in that order; failures, including exceptions
                // thrown by the constructor itself, are printed and swallowed.
                Constructor<?> constructor = getConstructor(productId.getClazz(), productId.getParamTypes());
                BaseModule bModule = (BaseModule) newObject(constructor, productId.getArgs());
                if (bModule == null) {
                    throw new Exception("registerProductId failed.");
                }
                registerProductId(bModule.getModuleId(), bModule);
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
