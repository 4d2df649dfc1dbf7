/*
 * Implements the password model: setting a password at registration, resetting a lost password,
 * changing it, checking it, setting a bound account's password and requesting a bind code. Each is
 * a signed, time-stamped form POST through PasswordService. Accounts are AES-encrypted with
 * AppConstant.APP_SECRET, and passwords are sent as MD5.encrypt hashes rather than the keyed
 * encrypt4login that LoginApi uses. Only updatePwd, checkPassword and setBindPwd add the
 * accessToken flag; the other methods omit it. Every result is composed with
 * RxSchedulers.apply_io_main.
 */
package com.calsalio.hetloginbizsdk.api.password;

import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.MD5;
import com.calsalio.hetloginbizsdk.constant.HetLoginSDKRequestURL;
import com.calsalio.hetloginbizsdk.utils.SecurityUtils;

import rx.Observable;

public class PasswordApi extends BaseRetrofit<PasswordService> implements PasswordContract.PasswrodModel{

    @Override
    public Observable<ApiResult<AuthModel>> setPassword(String loadingMsg,String account, String pwd ,String radomCode) {
        String path = HetLoginSDKRequestURL.Register.SET_ACCOUNT;
        String key = AppConstant.APP_SECRET;
        String aesNumber = SecurityUtils.aes(key, account);
        // A config registered under this key replaces the default path. It is applied before the
        // builder runs, so the Retrofit path and setPath agree, and it is passed to fixConfig even
        // when null.
        AppNetDelegate.ApiConfig apiConfig = AppNetDelegate.getApiConfig("account/register/setAccount");
        if(apiConfig!=null){
            path = apiConfig.getPath();
        }
        return api.setPassword(path,
                new HetParamsMerge()
                        .add("account", aesNumber)
                        .add("password", MD5.encrypt(pwd))
                        .add("random", radomCode)
                        .isHttps(true)
                        .sign(true)
                        .setPath(path)
                        .timeStamp(true)
                        .fixConfig(apiConfig)
                        .getParams()
        ).compose(RxSchedulers.<ApiResult<AuthModel>>apply_io_main());
    }

    @Override
    public Observable<ApiResult<String>> findbackSetPwd(String loadingMsg,String account, String password, String radomCode) {
        // Sends the same fields as setPassword but uses a fixed path with no config override, and
        // it returns a String instead of an AuthModel.
        String path = HetLoginSDKRequestURL.Password.SET_NEW_PWD;
        String key = AppConstant.APP_SECRET;
        String aesNumber = SecurityUtils.aes(key, account);
        return api.findbackSetPwd(path,
                new HetParamsMerge()
                        .add("account", aesNumber)
                        .add("password", MD5.encrypt(password))
                        .add("random", radomCode)
                        .isHttps(true)
                        .sign(true)
                        .setPath(path)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    @Override
    public Observable<ApiResult<String>> updatePwd(String loadingMsg,String oldPwd, String newPwd) {
        String path = HetLoginSDKRequestURL.Password.UPDATE;
        // Old and new passwords both go through the same MD5.encrypt, so neither is sent in its
        // original form.
        return api.updatePwd(path,
                new HetParamsMerge()
                        .add("oldPassword", MD5.encrypt(oldPwd))
                        .add("password", MD5.encrypt(newPwd))
                        .isHttps(true)
                        .sign(true)
                        .setPath(path)
                        .timeStamp(true)
                        .accessToken(true)
                        .getParams()
        ).compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    @Override
    public Observable<ApiResult<String>> checkPassword(String loadingMsg,String pwd) {
        String path = HetLoginSDKRequestURL.AccountBind.CHECK_PWD;
        // Sends only the hashed password along with the fields the builder adds; no account field
        // is included.
        return api.checkPassword(path,
                new HetParamsMerge()
                        .add("password", MD5.encrypt(pwd))
                        .isHttps(true)
                        .sign(true)
                        .timeStamp(true)
                        .setPath(path)
                        .accessToken(true)
                        .getParams()
        ).compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    @Override
    public Observable<ApiResult<String>> setBindPwd(String loadingMsg,String account, String pwd, String verCode) {
        // Unlike setPassword, this path has no config override.
        String path = HetLoginSDKRequestURL.AccountBind.SET_ACCOUNT;
        String key = AppConstant.APP_SECRET;
        String aesNumber = SecurityUtils.aes(key, account);
        // The verification code is sent unchanged as code, alongside the AES-encrypted account and
        // the hashed password.
        return api.setBindPassword(path,
                new HetParamsMerge()
                        .add("account", aesNumber)
                        .add("password", MD5.encrypt(pwd))
                        .add("code", verCode)
                        .isHttps(true)
                        .sign(true)
                        .setPath(path)
                        .timeStamp(true)
                        .accessToken(true)
                        .getParams()
        ).compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    @Override
    public Observable<ApiResult<String>> getBindVeriCode(String loadingMsg,String account) {
        String path = HetLoginSDKRequestURL.AccountBind.GET_VERY_CODE;

        String key = AppConstant.APP_SECRET;

        String aesNumber = SecurityUtils.aes(key, account);
        // The version field is always the fixed string 1.1, and this chain has no accessToken
        // flag.
        return api.getBindVeriCode(path,
                new HetParamsMerge()
                        .add("account", aesNumber)
                        .add("version", "1.1")
                        .setPath(path)
                        .isHttps(true)
                        .sign(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }
}
