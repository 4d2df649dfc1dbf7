/*
 * Builds the two account-binding requests, one for a verification code and one that submits the
 * account with that code, as Retrofit observables. Each method passes the account through
 * SecurityUtils.aes with the app secret. It then builds parameters in HetParamsMerge with HTTPS,
 * signing, timestamp and access token enabled, and calls the inherited api service with the path.
 */
package com.calsalio.hetloginbizsdk.api.bind;

import android.text.TextUtils;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.MD5;
import com.calsalio.hetloginbizsdk.constant.HetLoginSDKRequestURL;
import com.calsalio.hetloginbizsdk.utils.SecurityUtils;

import rx.Observable;

public class AccountBindApi extends BaseRetrofit<AccountBindService> implements AccountBindContract.AccountBindModel {

    @Override
    public Observable<ApiResult<String>> getBindVeriCode(String loadingMsg, String account) {
        final String path = HetLoginSDKRequestURL.AccountBind.GET_VERY_CODE;
        // The raw account never goes into the parameters, only this aes output.
        String emailCryptic = SecurityUtils.aes(AppConstant.APP_SECRET, account);
        return api.getBindVeriCode(path,
                new HetParamsMerge()
                        .add("account", emailCryptic)
                        .add("version","1.1")
                        .setPath(path)
                        .isHttps(true)
                        .sign(true)
                        .timeStamp(true)
                        .accessToken(true)
                        .getParams())
                .compose(RxSchedulers.apply_io_main());
    }

    @Override
    public Observable<ApiResult<String>> setBindAccount(String loadingMsg, String account, String password, String veriCode) {
        final String path = HetLoginSDKRequestURL.AccountBind.SET_ACCOUNT;
        String emailCryptic = SecurityUtils.aes(AppConstant.APP_SECRET, account);
        HetParamsMerge merge = new HetParamsMerge().add("account",emailCryptic).add("code",veriCode);
        // An empty or null password is left out entirely; otherwise only its MD5 value is sent.
        if (!TextUtils.isEmpty(password))
            merge.add("password", MD5.encrypt(password));
        return api.setBindAccount(path,
                merge.isHttps(true).sign(true).setPath(path).timeStamp(true).accessToken(true).getParams())
                .compose(RxSchedulers.apply_io_main());
    }
}
