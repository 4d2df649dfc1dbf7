/*
 * Creates BLE managers by reflection and caches one per product id in a static SparseArray shared
 * by every product factory. A cached manager is reused while its getContext() is non-null.
 * Otherwise a new one is built, given a DeviceBean that carries the product id, initialised with
 * the application context if the factory asks for it, and stored in the cache.
 */
package com.meltezo.common.ble.factory;

import android.content.Context;
import android.util.SparseArray;

import com.meltezo.ble.base.manager.BaseBleNsdManager;
import com.meltezo.ble.base.model.ClinkBleLocalBean;
import com.calsalio.basic.model.DeviceBean;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class BleManagerFactory {

    private static SparseArray<BaseBleNsdManager> managerMap = new SparseArray<>();

    private static BaseBleNsdManager getBleNsdManager(int productId) {
        return managerMap.get(productId);
    }

    public static BaseBleNsdManager createInstance(BaseClinkBleProductFactory productFactory, Class<?> clz) {
        return createInstance(productFactory, clz, null);
    }

    public static BaseBleNsdManager createInstance(BaseClinkBleProductFactory productFactory, Class<?> clz, ClinkBleLocalBean clinkBleLocalBean) {
        int productId = productFactory.getProductId();
        Context context = productFactory.context;
        BaseBleNsdManager bleNsdManager = getBleNsdManager(productId);
        BaseBleNsdManager manager = null;
        // 已缓存且已初始化的管理器直接复用
        if (bleNsdManager == null || bleNsdManager.getContext() == null) {
            // clz is only required when a new instance must be built, so a null class still works
            // for a product that already has a usable cached manager.
            if (clz == null) {
                throw new NullPointerException("no class in giving package");
            }
            try {
                if(clinkBleLocalBean != null) {
                    Constructor<?> c = clz.getDeclaredConstructor(ClinkBleLocalBean.class);
                    // setAccessible lets non-public constructors be used.
                    c.setAccessible(true);
                    manager = (BaseBleNsdManager) c.newInstance(clinkBleLocalBean);
                } else {
                    Constructor<?> c = clz.getDeclaredConstructor();
                    c.setAccessible(true);
                    manager = (BaseBleNsdManager) c.newInstance();
                }
                // Without a factory context, the manager gets no DeviceBean and no init, but it is
                // still cached.
                if (context != null) {
                    DeviceBean bean = new DeviceBean();
                    bean.setProductId(productId);
                    manager.setDeviceBean(bean);

                    if (productFactory.isNeedInitBle) {
                        manager.init(context.getApplicationContext());
                    }
                }

                managerMap.put(productId, manager);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            manager = bleNsdManager;
        }

        return manager;
    }
}
