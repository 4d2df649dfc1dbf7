/*
 * Declares the password model's calls as Observables of ApiResult. Every call takes loadingMsg
 * first, and the account-based calls take a verification or random code last.
 */
package com.calsalio.hetloginbizsdk.api.password;

import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;

import rx.Observable;

/**
 * Password requests of the account SDK: set on registration, find back, update, check, and the
 * password of a bound account.
 */
public interface PasswordContract {

    interface PasswrodModel {

        /**
         * The only call here that yields an AuthModel rather than a string result.
         */
        Observable<ApiResult<AuthModel>> setPassword(String loadingMsg, String account, String pwd, String radomCode);

        Observable<ApiResult<String>> findbackSetPwd(String loadingMsg, String account, String password, String radomCode);

        Observable<ApiResult<String>> updatePwd(String loadingMsg, String oldPwd, String newPwd);

        Observable<ApiResult<String>> checkPassword(String loadingMsg, String pwd);

        Observable<ApiResult<String>> setBindPwd(String loadingMsg, String account, String pwd, String verCode);

        Observable<ApiResult<String>> getBindVeriCode(String loadingMsg, String account);
    }
}
