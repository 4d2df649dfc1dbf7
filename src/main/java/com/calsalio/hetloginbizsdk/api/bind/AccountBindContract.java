/*
 * Declares the two account-binding calls, the verification-code step and the bind step, as
 * Observables of ApiResult; each takes loadingMsg first.
 */
package com.calsalio.hetloginbizsdk.api.bind;

import com.calsalio.basic.model.ApiResult;

import rx.Observable;

/**
 * Requests that bind an account (phone or e-mail) to the logged-in user.
 */
public interface AccountBindContract {

    interface AccountBindModel {

        Observable<ApiResult<String>> getBindVeriCode(String loadingMsg, String account);

        Observable<ApiResult<String>> setBindAccount(String loadingMsg, String account, String password, String veriCode);
    }
}
