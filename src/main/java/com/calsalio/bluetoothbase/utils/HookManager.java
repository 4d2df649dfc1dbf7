package com.calsalio.bluetoothbase.utils;

import com.calsalio.bluetoothbase.callback.IHookCallBack;

import java.util.ArrayList;

/**
 * Description 钩子管理类
 */

public class HookManager implements IHookCallBack {
    /**
     * Eagerly created singleton; the private constructor keeps it the only instance.
     */
    private static final HookManager ourInstance = new HookManager();

    public static HookManager getInstance() {
        return ourInstance;
    }

    protected boolean hook = false;
    protected ArrayList<IHookCallBack> hooks = new ArrayList<IHookCallBack>();

    private HookManager() {
    }

    /**
     * 是否支持hook
     *
     * @param hook
     * @param password
     */
    public void enableHook(boolean hook,String password) {
        // A null or non-matching password leaves the current flag unchanged and raises no error.
        if (password != null && password.equals("enable@hook")){
            this.hook=hook;
        }
    }

    /**
     * 添加listener
     *
     * @param IHookCallBack
     */
    public void addHook(IHookCallBack IHookCallBack) {
        // Null and already registered listeners are ignored, so each listener gets every event at
        // most once.
        if (IHookCallBack != null && !hooks.contains(IHookCallBack)) {
            hooks.add(IHookCallBack);
        }
    }

    /**
     * 移除listener
     *
     * @param IHookCallBack
     */
    public void removeHook(IHookCallBack IHookCallBack) {
        if (IHookCallBack != null && hooks.contains(IHookCallBack)) {
            hooks.remove(IHookCallBack);
        }
    }

    @Override
    public void onWrite(byte[] data) {
        synchronized (hooks) {
            // Dispatch is off by default, so no listener receives anything until enableHook turns
            // it on.
            if (!hook) return;
            for (IHookCallBack hookCallBack : hooks) {
                //Each callback gets a copy so the original data can't be tampered with
                hookCallBack.onWrite(data.clone());
            }
        }
    }

    @Override
    public void onRead(byte[] data) {
        synchronized (hooks) {
            if (!hook) return;
            for (IHookCallBack hookCallBack : hooks) {
                //Each callback gets a copy so the original data can't be tampered with
                hookCallBack.onRead(data.clone());
            }
        }
    }

    @Override
    public void onReceived(byte[] data) {
        synchronized (hooks) {
            if (!hook) return;

            for (IHookCallBack hookCallBack : hooks) {
                //Each callback gets a copy so the original data can't be tampered with
                hookCallBack.onReceived(data.clone());
            }
        }
    }

    public boolean isHook() {
        return hook;
    }
}
