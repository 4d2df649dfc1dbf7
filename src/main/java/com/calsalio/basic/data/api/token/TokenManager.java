/*
 * Holds the current AuthModel in memory and mirrors it, Base64-encoded, in shared preferences
 * under one key, reloading from there when the in-memory token is empty. It also keeps a request
 * timestamp: setTimestamp records a reference time and its offset from the local clock, and
 * getTimestamp keeps returning that value until the corrected clock is at least nine minutes past
 * it.
 */
package com.calsalio.basic.data.api.token;

import android.text.TextUtils;

import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.utils.Base64;
import com.calsalio.basic.utils.SharePreferencesUtil;

/**
 * <p>描述：管理登录授权信息与请求时间戳</p>
 */
public class TokenManager {

    private static TokenManager instance = null;
    private        AuthModel    authModel;
    private static final String key = "auth_model_new_two";


    private Long timestamp = System.currentTimeMillis();
    private Long abs   = 0L;
    /**
     * 9 * 60 * 1000 = 540000 ms.
     */
    private Long aging = 9 * 60 * 1000L;

    public TokenManager() {
        // The empty token makes the first getAuthModel call try the preferences.
        authModel = new AuthModel();
        authModel.setAccessToken("");
    }

    public static TokenManager getInstance() {
        if (instance == null) {
            synchronized (TokenManager.class) {
                if (instance == null) {
                    instance = new TokenManager();
                }
            }
        }
        return instance;
    }

    /**
     * 动态获取timestamp
     * @return
     */
    public Long getTimestamp() {
        // Example: setTimestamp(1000000) at local 990000 gives abs 10000. At local 1200000, time
        // is 1210000 and t1 210000 < 540000, so 1000000 is returned. At local 1600000, t1 is
        // 610000, so timestamp jumps to 1610000, the corrected current time.
        long curTime = System.currentTimeMillis();
        long time = abs + curTime;
        long t1 = time - timestamp;
        if (t1 >= aging) {
            timestamp += t1;
        }
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        if (timestamp == null){
            // Falling back to the local clock makes abs zero or close to it.
            timestamp = System.currentTimeMillis();
        }

        this.timestamp = timestamp;
        this.abs = timestamp - System.currentTimeMillis();
    }




    public AuthModel getMemoryAuthModel() {
        return authModel;
    }

    public boolean isFistLogin() {
        if (authModel == null) {
            return false;
        }
        return authModel.getLoginCount() == 0;
    }

    public AuthModel getAuthModel() {
        // A null result from the preferences keeps the current model.
        if (authModel == null || TextUtils.isEmpty(authModel.getAccessToken())) {
            AuthModel tempModel = (AuthModel) Base64.strBase64Obj(SharePreferencesUtil.getString(AppNetDelegate.getAppContext(), key));
            if (tempModel != null) {
                authModel = tempModel;
            }
        }
        return authModel;
    }

    /**
     * A null model leaves memory unchanged, but the preference is still written with
     * Base64.objBase64Str of that null.
     */
    public void setAuthModel(AuthModel model) {
        if (model != null) {
            authModel = model;
        }
        SharePreferencesUtil.putString(AppNetDelegate.getAppContext(), key, Base64.objBase64Str(model));
    }

    public void clearAuth() {

        if (authModel != null) {
            authModel.setAccessToken("");
        }
        SharePreferencesUtil.removeKey(AppNetDelegate.getAppContext(), key);
    }

    /**
     * Reads only the persisted copy, not the in-memory model, and is false when there is no app
     * context.
     */
    public boolean isLogin() {
        if (AppNetDelegate.getAppContext() == null) {
            return false;
        }
        AuthModel tempModel = (AuthModel) Base64.strBase64Obj(SharePreferencesUtil.getString(AppNetDelegate.getAppContext(), key));
        if (tempModel == null) {
            return false;
        }
        return !TextUtils.isEmpty(tempModel.getAccessToken());
    }


}
