/*
 * Persists the last account and password in an ACache store named "logincache", keyed by this
 * class's simple name, and reads them back as a LoginInfo. One shared instance is built lazily
 * through the holder class. If no app context exists when it is built, the store is opened on the
 * first save instead, and get returns null until then.
 */
package com.calsalio.basic.data.api.login;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.api.login.model.LoginInfo;
import com.calsalio.basic.utils.ACache;

/**
 * <p>描述：登录缓存保存登录用户信息</p>
 * 1. 获取登录的用户名<br>
 * 2. 获取登录用户密码<br>
 */
public class LoginCache {

    private ACache mAcache = null;
    private static final String fileName = "logincache";

    public LoginCache() {
        if (AppDelegate.getAppContext() != null) {
            mAcache = ACache.get(AppDelegate.getAppContext(), fileName);
        }
    }

    public static LoginCache getInstance() {
        return InstanceHolder.instance;
    }

    public void save(String account, String password) {
        if (mAcache != null) {
            mAcache.put(getClass().getSimpleName(), new LoginInfo(account, password));
        } else if (AppDelegate.getAppContext() != null) {
            mAcache = ACache.get(AppDelegate.getAppContext(), fileName);
            mAcache.put(getClass().getSimpleName(), new LoginInfo(account, password));
        }
    }

    public LoginInfo get() {
        if (mAcache == null) {
            return null;
        }
        return (LoginInfo) mAcache.getAsObject(getClass().getSimpleName());
    }

    private static final class InstanceHolder {
        static final LoginCache instance = new LoginCache();
    }

}
