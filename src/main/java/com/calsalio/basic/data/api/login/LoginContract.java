/*
 * Declares the three roles of login. A Model returns the login request as an Observable, a View is
 * told of success or of failure with a message, and a Presenter is bound to both through
 * BasePresenter; its subclass implements login().
 */
package com.calsalio.basic.data.api.login;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseView;
import com.calsalio.basic.data.api.token.model.AuthModel;

import rx.Observable;

/**
 * <p>描述：登录的 Model / View / Presenter 约定</p>
 */
public interface LoginContract {

    interface Model extends BaseModel {
        /**
         * Emits the auth data of a successful login; a failure arrives as an ApiException.
         */
        Observable<AuthModel> login(String userName, String password);
    }

    interface View extends BaseView {
        void loginSuccess();

        void loginFailed(String msg);
    }

    abstract class Presenter extends BasePresenter<Model, View> {
        /**
         * Nothing is requested when the presenter starts; login() sends the request.
         */
        @Override
        public void onStart() {
        }

        public abstract void login(String name, String pass);
    }
}
