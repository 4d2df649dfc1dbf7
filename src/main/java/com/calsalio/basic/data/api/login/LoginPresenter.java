/*
 * Runs the login call and, on success, stores the returned AuthModel in TokenManager, posts a
 * "loginSucess" event, notifies the view and saves the credentials in LoginCache. On failure the
 * error message is passed to the view and logged. The subscription is held by mRxManage.
 */
package com.calsalio.basic.data.api.login;

import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.log.Logc;

import rx.functions.Action1;

/**
 * <p>描述：登录</p>
 */
public class LoginPresenter extends LoginContract.Presenter {

    @Override
    public void login(final String name, final String pass) {
        mRxManage.add(mModel.login(name, pass).subscribe(new Action1<AuthModel>() {
            @Override
            public void call(AuthModel s) {
                // The token is stored before anything else, so requests built by HetParamsMerge
                // from here on can attach it.
                TokenManager.getInstance().setAuthModel(s);
                mRxManage.post("loginSucess", s);
                mView.loginSuccess();
                LoginCache.getInstance().save(name, pass);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                if (e != null) {
                    e.printStackTrace();
                }
                ApiException ex = (ApiException) e;
                mView.loginFailed(ex.getMessage());
                Logc.e(e.getMessage());
            }
        }));
    }

}
