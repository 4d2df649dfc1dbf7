/*
 * Implements the login model: password login, mobile-code login, sending a verification code and a
 * phone check, each as a signed form POST through LoginService, plus static helpers for login
 * state and logout. Account names and phone numbers are AES-encrypted with AppConstant.APP_SECRET
 * before they are sent, and every Observable is composed with RxSchedulers.apply_io_main. Logout
 * does not use LoginService; it runs through LoginModel and, on completion, clears TokenManager
 * and HetUserManager state and reports the result to LoginObserver, RxManage events and the static
 * listener.
 */
package com.calsalio.hetloginbizsdk.api.login;

import android.app.Activity;

import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.data.api.login.LoginModel;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.MD5;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.constant.HetLoginSDKRequestURL;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginbizsdk.utils.SecurityUtils;
import com.calsalio.library.login.ILoginListener;
import com.calsalio.library.login.ob.LoginObserver;
import com.calsalio.library.login.ob.LoginState;
import com.calsalio.log.Logc;

import rx.Observable;
import rx.Observer;

public class LoginApi extends BaseRetrofit<LoginService> implements LoginContract.LoginModel {
    /**
     * Shared by all instances because it is static; it is set through setLoginListener and read
     * only in the logout callbacks, which check it for null first.
     */
    static ILoginListener<HetUserInfoBean> loginListener;

    @Override
    public Observable<ApiResult<AuthModel>> login(String loadingMsg,String username, String pwd) {

        String requestPath = HetLoginSDKRequestURL.Login.LOGIN;

        String key = AppConstant.APP_SECRET;
        String aesNumber = SecurityUtils.aes(key, username);


        // This chain has sign and timeStamp but no accessToken flag, unlike getVeriCode and
        // checkPhone; the password is hashed with MD5.encrypt4login, keyed by the same secret used
        // for the account.
        return api.login(requestPath, new HetParamsMerge().add("account", aesNumber)
                        .add("password", MD5.encrypt4login(pwd, AppConstant.APP_SECRET))
                        .setPath(requestPath)
                        .isHttps(true)
                        .sign(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.<ApiResult<AuthModel>>apply_io_main());
    }

    @Override
    public Observable<ApiResult<String>> getVeriCode(String phone) {
        String path = HetLoginSDKRequestURL.Login.GETVERICODE;


        String key = AppConstant.APP_SECRET;
        String aesNumber = SecurityUtils.aes(key, phone);
        System.out.println("aes== "+ aesNumber);
        return api.getVeriCode(path,
                new HetParamsMerge()
                        .add("mobilePhone", aesNumber)
                        .setPath(path)
                        .isHttps(true)
                        .accessToken(true)
                        .sign(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    @Override
    public Observable<ApiResult<AuthModel>> loginByMobilePhone(String loadingMsg,String phone, String verCode) {
        String requestPath = HetLoginSDKRequestURL.Login.LOGINBYMOBILEPHONE;
        // A config registered under this key replaces the default path. It is read before the
        // builder runs, so the Retrofit path and setPath receive the same value.
        AppNetDelegate.ApiConfig apiConfig = AppNetDelegate.getApiConfig("account/loginByMobilePhone");
        if(apiConfig!=null){
            requestPath = apiConfig.getPath();
        }
        String key = AppConstant.APP_SECRET;
        String aesNumber = SecurityUtils.aes(key, phone);
        // apiConfig is null here when no config was registered, and it is still passed to
        // fixConfig.
        return api.loginByMobilePhone(requestPath,
                new HetParamsMerge()
                        .add("mobilePhone", aesNumber)
                        .add("code", verCode)
                        .setPath(requestPath)
                        .isHttps(true)
                        .sign(true)
                        .timeStamp(true)
                        .fixConfig(apiConfig)
                        .getParams()

        ).compose(RxSchedulers.<ApiResult<AuthModel>>apply_io_main());
    }

    /**
     * 判断用户是否登录
     *
     * @return true-已登录，false-未登录
     */
    public static boolean isLogin() {
        return TokenManager.getInstance().isLogin();
    }

    /**
     * 登出
     */
    public static void logout(final Activity activity) {

        // If no one is logged in, no request is sent, and neither the listener nor RxManage
        // receives anything.
        if (TokenManager.getInstance().isLogin()) {
            LoginModel loginModel = new LoginModel();
            loginModel.logout().subscribe(new Observer<ApiResult<String>>() {
                @Override
                public void onCompleted() {
                    // Local auth and user data are cleared only here. Rx delivers either
                    // onCompleted or onError, so after an error the token and user model stay in
                    // place.
                    TokenManager.getInstance().clearAuth();
                    //清除用户
                    HetUserManager.getInstance().clearUserModel();
                    //进行状态通知
                    LoginObserver.getInstance().notify(LoginState.LOGOUT);
                    //进行事件中心回调
                    RxManage.getInstance().post("logout_success", "");
                    //登出Listener回调
                    if(getLoginListener()!=null){
                        getLoginListener().logoutSuccess("");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // On failure, logout_fail is posted and logoutFail is called, but TokenManager
                    // and HetUserManager keep their state.
                    RxManage.getInstance().post("logout_fail", "");
                    //登出Listener回调
                    if(getLoginListener()!=null){
                        getLoginListener().logoutFail("");
                    }
                    Logc.e(e.getMessage());
                }

                @Override
                public void onNext(ApiResult<String> stringApiResult) {
                    // A result that is not ok only triggers pushUnbind with the activity passed to
                    // logout; clearing the session is left to onCompleted.
                    if (!stringApiResult.isOk()) {
                        HetUserManager.getInstance().pushUnbind(activity);
                    }
                }
            });
        }

    }

    @Override
    public Observable<ApiResult<String>> checkPhone() {
        String path = HetLoginSDKRequestURL.Login.CHECKPHONE;
        // The request goes through LoginService.getVeriCode, which sends the same kind of form
        // POST; its only fields are the path and those added by the builder flags.
        return api.getVeriCode(path,
                new HetParamsMerge()
                        .setPath(path)
                        .isHttps(true)
                        .accessToken(true)
                        .sign(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    /**
     * Replaces any earlier listener; passing null turns the logout callbacks off.
     */
    public static void setLoginListener(ILoginListener<HetUserInfoBean> iLoginListener){
        loginListener = iLoginListener;
    }

    /**
     * Returns the raw ILoginListener type, so callers lose the HetUserInfoBean type argument.
     */
    public static ILoginListener getLoginListener(){
        return loginListener;
    }

}
