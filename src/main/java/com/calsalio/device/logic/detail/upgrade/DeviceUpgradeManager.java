/*
 * Keeps one process-wide registry that maps integer ids to upgrade factories, created lazily on
 * the first getInstance call. Callers register factories by id and look them up later; getModule
 * also remembers the last lookup in curModule.
 */
package com.calsalio.device.logic.detail.upgrade;

import com.calsalio.device.logic.detail.upgrade.callback.IModuleUpgradeFactory;

import java.util.HashMap;
import java.util.Map;

public class DeviceUpgradeManager {
    private static DeviceUpgradeManager instance = null;
    private Map<Integer, IModuleUpgradeFactory> moduleFac = new HashMap<>();
    private IModuleUpgradeFactory curModule = null;

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the second
     * check stops two racing threads from each creating an instance.
     */
    public static DeviceUpgradeManager getInstance() {
        if (null == instance) {
            synchronized (DeviceUpgradeManager.class) {
                if (null == instance) {
                    instance = new DeviceUpgradeManager();
                }
            }
        }
        return instance;
    }

    public void register(int id, IModuleUpgradeFactory ins) {
        this.moduleFac.put(id, ins);
    }

    public IModuleUpgradeFactory getModule(int id) {
        curModule = moduleFac.get(id);
        return curModule;
    }

    public boolean isModuleExist(int id) {
        IModuleUpgradeFactory ins = moduleFac.get(id);
        if (null == ins) {
            return false;
        }
        return true;
    }
}
