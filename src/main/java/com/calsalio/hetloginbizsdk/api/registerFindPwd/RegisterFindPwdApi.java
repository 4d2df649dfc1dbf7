/*
 * Builds the four verification-code requests for registration and password recovery and hands them
 * to the Retrofit service. Each method encrypts the phone number with AES under the app secret and
 * assembles form parameters with HetParamsMerge. It then posts them to a path from
 * HetLoginSDKRequestURL and applies the shared apply_io_main scheduler transformer before
 * returning the Observable. The two requesting calls are signed and carry version "1.1", while the
 * two checking calls go unsigned.
 */
package com.calsalio.hetloginbizsdk.api.registerFindPwd;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.constant.HetLoginSDKRequestURL;
import com.calsalio.hetloginbizsdk.utils.SecurityUtils;

import rx.Observable;

public class RegisterFindPwdApi extends BaseRetrofit<RegisterFindPwdService> implements RegisterFindPwdContract.RegisterFindPwdModel {

    @Override
    public Observable<ApiResult<String>> getVeriCode(String requestId, String phonenum) {
        String path = HetLoginSDKRequestURL.Register.GET_VERY_CODE;
        // The account field carries this AES ciphertext in place of the raw number; reassigning
        // the parameter leaves the caller's string untouched.
        phonenum = SecurityUtils.aes(AppConstant.APP_SECRET, phonenum);
        // The same path goes both to the Retrofit call as the URL path and to the parameter
        // builder through setPath, so the URL and the builder see the same endpoint.
        return api.getVeriCode(path
                , new HetParamsMerge()
                        .add("account", phonenum)
                        .add("version", "1.1")
                        .setPath(path)
                        .isHttps(true)
                        .accessToken(true)
                        .sign(true)
                        .timeStamp(true)
                        .getParams())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    @Override
    public Observable<ApiResult<String>> checkVeriCode(String requestId, String phonenum, String verCode) {
        String path = HetLoginSDKRequestURL.Register.CHECK_VERY_CODE;
        phonenum = SecurityUtils.aes(AppConstant.APP_SECRET, phonenum);
        return api.checkVeriCode(path
                , new HetParamsMerge()
                        .add("account", phonenum)
                        .add("code", verCode)
                        .setPath(path)
                        .isHttps(true)
                        .sign(false)
                        .timeStamp(true)
                        .getParams())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    @Override
    public Observable<ApiResult<String>> getVeriCode_findPwd(String requestId, String phonenum) {
        String path = HetLoginSDKRequestURL.Password.FIND_PWD_GET_CODE;
        phonenum = SecurityUtils.aes(AppConstant.APP_SECRET, phonenum);
        return api.getVeriCode_findPwd(path
                , new HetParamsMerge()
                        .add("account", phonenum)
                        .add("version", "1.1")
                        .setPath(path)
                        .isHttps(true)
                        .sign(true)
                        .timeStamp(true)
                        .getParams())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    @Override
    public Observable<ApiResult<String>> checkVeriCode_findPwd(String requestId, String phonenum, String verCode) {
        String path = HetLoginSDKRequestURL.Password.FIND_PWD_CHECK_CODE;
        phonenum = SecurityUtils.aes(AppConstant.APP_SECRET, phonenum);
        return api.checkVeriCode_findPwd(path
                , new HetParamsMerge()
                        .add("account", phonenum)
                        .add("code", verCode)
                        .setPath(path)
                        .isHttps(true)
                        .sign(false)
                        .timeStamp(true)
                        .getParams())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }
}
