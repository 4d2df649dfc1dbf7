/*
 * Declares the verification-code calls of registration and password recovery as Observables of
 * ApiResult<String>. Each flow has a get call and a check call, and every call takes requestId
 * first.
 */
package com.calsalio.hetloginbizsdk.api.registerFindPwd;

import com.calsalio.basic.model.ApiResult;

import rx.Observable;

/**
 * Verification-code requests of registration and password recovery.
 */
public interface RegisterFindPwdContract {

    interface RegisterFindPwdModel {

        Observable<ApiResult<String>> getVeriCode(String requestId, String phonenum);

        Observable<ApiResult<String>> checkVeriCode(String requestId, String phonenum, String verCode);

        Observable<ApiResult<String>> getVeriCode_findPwd(String requestId, String phonenum);

        Observable<ApiResult<String>> checkVeriCode_findPwd(String requestId, String phonenum, String verCode);
    }
}
