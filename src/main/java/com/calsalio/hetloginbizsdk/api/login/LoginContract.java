/*
 * Declares the login model's calls as Observables of ApiResult. The two login routes, by password
 * and by phone with a verification code, yield an AuthModel, while the code request and the phone
 * check yield strings.
 */
package com.calsalio.hetloginbizsdk.api.login;

import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;

import rx.Observable;

/**
 * Login requests of the account SDK.
 */
public interface LoginContract {

    interface LoginModel {

        Observable<ApiResult<AuthModel>> login(String loadingMsg, String username, String pwd);

        Observable<ApiResult<String>> getVeriCode(String phone);

        Observable<ApiResult<AuthModel>> loginByMobilePhone(String loadingMsg, String phone, String verCode);

        Observable<ApiResult<String>> checkPhone();
    }
}
