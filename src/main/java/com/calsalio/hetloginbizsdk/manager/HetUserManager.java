/*
 * Keeps the signed-in user's profile and push registration for the SDK in one lazily created
 * singleton. The profile lives in the mUserModel field, an ACache entry under "userModel", and a
 * database table of HetUserInfoBean rows. Reads try the cache first and then the first database
 * row, and only while LoginApi reports a login. Network methods build a fresh HetLoginCommApi per
 * call and report results through ILoginCallback, writing the local profile only after the server
 * accepts a change. Push parameters are stored in the cache by savePushParams and read back by
 * pushBind and pushUnbind behind a shared-preferences flag.
 */
package com.calsalio.hetloginbizsdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.ACache;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.hetloginbizsdk.HetLoginSDKContext;
import com.calsalio.hetloginbizsdk.api.common.HetLoginCommApi;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.callback.ILoginCallback;
import com.calsalio.log.Logc;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class HetUserManager {

    private static final String USER_MODEL = "userModel";
    private static HetUserManager mUserManger;
    private String spName = "SP_TortaNex";
    private String userName = "userName";

    /**
     * Double-checked locking builds the instance on first use, so the first call must come after
     * the SDK context is set or the constructor throws.
     */
    public static HetUserManager getInstance() {
        if (mUserManger == null) {
            synchronized (HetUserManager.class) {
                if (mUserManger == null) {
                    mUserManger = new HetUserManager();
                }
            }

        }
        return mUserManger;
    }

    private Context mContext;
    private ACache mACache;
    private HetUserInfoBean mUserModel;
    private List<HetUserInfoBean> users = null;

    /**
     * Private so that all access goes through getInstance; the context from HetLoginSDKContext
     * backs both the ACache and the preference files.
     */
    private HetUserManager() {
        mContext = HetLoginSDKContext.getInstance().getContext();
        if (mContext == null) {
            throw new NullPointerException("make sure you have invoked the HetLoginSDKDelegate.init() in your application!");
        }
        mACache = ACache.get(mContext);
    }

    public void getUserInfo(Activity activity, final ILoginCallback<HetUserInfoBean> callback) {
        HetLoginCommApi api = new HetLoginCommApi(activity);
        final Observable<ApiResult<HetUserInfoBean>> result = api.getUserInfo();
        result.subscribe(
                new Action1<ApiResult<HetUserInfoBean>>() {
                    @Override
                    public void call(ApiResult<HetUserInfoBean> s) {
                        // A response that is not OK is reported as a failure with the server's
                        // code and message and a type of -1; only an OK response passes its data
                        // on with 0.
                        if (!s.isOk()) {
                            callback.onFailure(s.getCode(), s.getMsg(), -1);
                            return;
                        }
                        callback.onSuccess(s.getData(), 0);
                    }
                }
                ,
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Stream errors are cast to ApiException to read a code for the callback.
                        ApiException ex = (ApiException) e;
                        callback.onFailure(ex.getCode(), ex.getMessage(), -1);

                    }
                }

        );
    }

    public void modifyPersonalInfo(Activity activity, final ILoginCallback callback, final HetUserInfoBean userModel, int type) {
        HetLoginCommApi api = new HetLoginCommApi(activity);
        Observable<ApiResult<String>> updateResult = api.update(userModel, "");
        updateResult.subscribe(new Action1<ApiResult<String>>() {
            @Override
            public void call(ApiResult<String> s) {
                if (!s.isOk()) {
                    callback.onFailure(s.getCode(), s.getMsg(), -1);
                    return ;
                }
                // The local profile is replaced by the submitted bean only after the server
                // accepts the update, which also stamps the login time and fires the change event.
                setUserModel(userModel);
                callback.onSuccess(s, 0);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                ApiException ex = (ApiException) e;
                callback.onFailure(ex.getCode(), ex.getMessage(), -1);
            }
        });
    }

    public void uploadAvatar(Activity activity, final ILoginCallback callback, final File file, int type) {
        HetLoginCommApi api = new HetLoginCommApi(activity);
        Observable<ApiResult<String>> uploadResult = api.uploadAvatar(file, "");
        uploadResult.subscribe(new Action1<ApiResult<String>>() {
            @Override
            public void call(ApiResult<String> s) {
                if (!s.isOk()) {
                    callback.onFailure(s.getCode(), s.getMsg(), -1);
                    return;
                }
                // The avatar value returned by the server is written into the current profile,
                // then saved through setUserModel so cache, database and listeners see it.
                HetUserInfoBean userModel = getUserModel();
                userModel.setAvatar(s.getData());
                setUserModel(userModel);
                callback.onSuccess(s.getData(), s.getCode());

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                ApiException ex = (ApiException) e;
                callback.onFailure(ex.getCode(), ex.getMessage(), -1);
            }
        });
    }


    /**
     * The value is saved in SP_TortaNex under the literal key "userName", not under a user's name.
     */
    public void setRegistered(boolean issucclife) {
        SharedPreferences sp = mContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(userName, issucclife);
        editor.apply();
    }

    /**
     * Reads the flag written by setRegistered, defaulting to false when it was never set.
     */
    public boolean isRegisted() {
        SharedPreferences sp = mContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
        return sp.getBoolean(userName, false);
    }


    /**
     * Each call re-reads the cache, overwriting mUserModel; an empty cache falls back to the first
     * stored row, and without a login the result is null whatever is stored.
     */
    public HetUserInfoBean getUserModel() {
        if(LoginApi.isLogin()){
            mUserModel = (HetUserInfoBean) mACache.getAsObject(USER_MODEL);
            if (mUserModel == null) {
                mUserModel = new Select()
                        .from(HetUserInfoBean.class)
                        .executeSingle();
            }
            return mUserModel;
        }

        return null;
    }

    /**
     * Performs the same lookup as getUserModel.
     */
    public HetUserInfoBean getUserModelForThird() {
        if(LoginApi.isLogin()){
            mUserModel = (HetUserInfoBean) mACache.getAsObject(USER_MODEL);
            if (mUserModel == null) {
                mUserModel = new Select()
                        .from(HetUserInfoBean.class)
                        .executeSingle();
            }
            return mUserModel;
        }

        return null;
    }

    /**
     * Returns every stored profile row regardless of login state and keeps the list in users.
     */
    public List<HetUserInfoBean> getUserBeans() {
        users = new Select()
                .from(HetUserInfoBean.class)
                .execute();
        return users;
    }

    /**
     * A non-null bean gets the current time in milliseconds as its login time before it is cached,
     * saved to the database and announced; a null only clears the field, leaving cache and
     * database as they were.
     */
    public void setUserModel(HetUserInfoBean userModel) {
        if (userModel != null) {
            userModel.setLoginTime(String.valueOf(System.currentTimeMillis()));
            mUserModel = userModel;
            mACache.put(USER_MODEL, userModel);
            mUserModel.save();
            notifyUserInfoChange();
        } else {
            mUserModel = userModel;
        }

    }

    /**
     * Removes the cached profile and deletes every HetUserInfoBean row.
     */
    public void clearUserModel() {
        mACache.remove(USER_MODEL);
        new Delete().from(HetUserInfoBean.class).execute();
    }

    /**
     * Does nothing unless savePushParams has set push_available; the response is ignored and only
     * an error message is logged.
     */
    public void pushBind(Activity activity) {
        if (SharePreferencesUtil.getBoolean(mContext, "push_available")) {
            HetLoginCommApi api = new HetLoginCommApi(activity);
            Observable<ApiResult<String>> apiResultObservable = api.pushBind(mACache.getAsString("push_deviceId"), mACache.getAsString("push_channel_id"), mACache.getAsString("push_pattern"));
            apiResultObservable.subscribe(new Action1<ApiResult<String>>() {
                @Override
                public void call(ApiResult<String> s) {
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    Logc.e(e.getMessage());
                }
            });
        }
    }

    public void pushUnbind(Activity activity) {
        if (SharePreferencesUtil.getBoolean(mContext, "push_available")) {
            HetLoginCommApi api = new HetLoginCommApi(activity);
            // Unbinding sends only the stored device id.
            Observable<ApiResult<String>> apiResultObservable = api.pushUnbind(mACache.getAsString("push_deviceId"));
            apiResultObservable.subscribe(new Action1<ApiResult<String>>() {
                @Override
                public void call(ApiResult<String> s) {
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    Logc.e(e.getMessage());
                }
            });
        }
    }


    public void savePushParams(String pushType, String pushDeviceId, String pushChannelId) {
        // A missing device id or type aborts with a log entry, and any type other than "2" also
        // requires a channel id; for example, type "1" with an empty channel id stores nothing,
        // while type "2" with an empty channel id is saved.
        if (TextUtils.isEmpty(pushDeviceId) || TextUtils.isEmpty(pushType)) {
            Logc.e(" pushDeviceId or  pushType is null !!!", false);
            return;
        } else if (!pushType.equals("2") && TextUtils.isEmpty(pushChannelId)) {
            Logc.e("百度推送 或者apns推送 channelId 不能为空 !!!", false);
            return;
        }
        if (!TextUtils.isEmpty(pushType) && !TextUtils.isEmpty(pushDeviceId)) {
            mACache.put("push_pattern", pushType);
            mACache.put("push_deviceId", pushDeviceId);
            mACache.put("push_channel_id", pushChannelId);
            SharePreferencesUtil.putBoolean(mContext, "push_available", true);
        }
    }

    /**
     * Removes the three cached push values and clears push_available, so later pushBind and
     * pushUnbind calls do nothing.
     */
    public void clearPushParams() {
        mACache.remove("push_deviceId");
        mACache.remove("push_pattern");
        mACache.remove("push_channel_id");
        SharePreferencesUtil.putBoolean(mContext, "push_available", false);
    }

    /**
     * Posts the profile under the "updateSuccess" event; it re-reads through getUserModel, so the
     * posted value is null when no user is logged in.
     */
    private  void notifyUserInfoChange(){
        RxManage.getInstance().post("updateSuccess", getUserModel());
    }

}
