/*
 * Keeps a process-wide cache of the logged-in user's profile, driven by login-state notifications.
 * After registerLogin adds the observer, every LOGIN state starts an asynchronous user fetch whose
 * result replaces userBean, and every other state clears it. Readers use getUserBean, which never
 * returns null. The H5 common-package version is cached separately in commVersionBean, which is
 * filled only after a successful response and requires setAppSign to have been called first.
 */
package com.calsalio.h5.sdk.manager;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.bean.H5UserBean;
import com.calsalio.h5.sdk.bean.JsCommVersionBean;
import com.calsalio.h5.sdk.down.api.H5HttpApi;
import com.calsalio.h5.sdk.mvp.api.H5HttpRequestApi;
import com.calsalio.library.login.ob.ILoginObserver;
import com.calsalio.library.login.ob.LoginObserver;
import com.calsalio.library.login.ob.LoginState;
import com.calsalio.log.Logc;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * 此类检测登录登出状态
 *
 */
public class LoginStateManager {
    private JsCommVersionBean commVersionBean;
    private H5UserBean userBean;
    private String appSign = null;

    /**
     * Each notification is logged and then handed to getUserInfo, which chooses between clearing
     * the cache and fetching.
     */
    private ILoginObserver loginObserver = new ILoginObserver()
    {
        @Override
        public void onLoginState(LoginState loginState)
        {
            Logc.e("========="+loginState.toString());
            getUserInfo(loginState);
        }
    };


    private static LoginStateManager instance = null;

    /**
     * Creates the single instance lazily, with a second null check inside the class lock so that
     * concurrent first calls build only one.
     */
    public static LoginStateManager getInstance()
    {
        if (instance == null)
        {
            synchronized (LoginStateManager.class)
            {
                if (instance == null)
                {
                    instance = new LoginStateManager();
                }
            }
        }
        return instance;
    }

    public void setAppSign(String appSign) {
        this.appSign = appSign;
    }

    public JsCommVersionBean getCommVersionBean() {
        return commVersionBean;
    }

    /**
     * Returns a fresh empty H5UserBean, not null, when logged out or while the fetch is still
     * pending, so callers see a default userId during that window.
     */
    public H5UserBean getUserBean(){
        H5UserBean user=userBean;
        if(user==null){
            user=new H5UserBean();
        }
        Logc.i(user.getUserId());
        return user;
    }

    /**
     * Pair this with unRegisterLogin on the same instance, since both calls pass the one observer
     * object held in loginObserver.
     */
    public void registerLogin()
    {
        LoginObserver.registerObserver(loginObserver);
    }

    public void unRegisterLogin()
    {
        LoginObserver.unregisterObserver(loginObserver);
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo(LoginState loginState){
        // Any state other than LOGIN drops the cached profile immediately, without a network call.
        if(loginState!=LoginState.LOGIN){
            userBean=null;
            return;
        }
        H5HttpRequestApi.getInstance().getUser().subscribe(new Action1<H5UserBean>() {
            @Override
            public void call(H5UserBean s) {
                // The cache is overwritten only on success. The error and completion handlers do
                // nothing, so a failed fetch leaves userBean holding whatever it held before.
                userBean=s;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {

            }
        }, new Action0() {
            @Override
            public void call() {

            }
        });
    }

    /**
     * 获取H5公共包版本信息
     */
    private void getCommVersion(LoginState loginState){
        if(loginState!=LoginState.LOGIN){
            return;
        }

        // Without an appSign set through setAppSign, nothing is requested and commVersionBean
        // keeps its current value.
        if(appSign==null||appSign.equalsIgnoreCase("")){
            return;
        }

        H5HttpApi.getCommonZix(appSign)
                .subscribe(new Action1<ApiResult<JsCommVersionBean>>() {
                    @Override
                    public void call(ApiResult<JsCommVersionBean> s) {
                        // A non-zero result code is logged and the response discarded, so the
                        // previously stored version data stays.
                        if(s.getCode()!=0){
                            Logc.e("get h5 common error:"+s.getMsg());
                            return;
                        }

                        commVersionBean=s.getData();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        if (e != null)
                        {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
