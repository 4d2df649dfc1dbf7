/*
 * Builds the login and logout requests for the shared Retrofit service. Each call fills a
 * HetParamsMerge, sets its path before the flags that depend on it, and passes the merged
 * parameter map to the service with an RxSchedulers transform applied.
 */
package com.calsalio.basic.data.api.login;

import com.calsalio.basic.R;
import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.constact.ComParamContact;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.MD5;

import rx.Observable;

/**
 * <p>描述: 通过用户通用登录接口实现登录与退出登录</p>
 */
public class LoginModel extends BaseRetrofit<LoginService> implements LoginContract.Model {


    /**
     * 账号密码登录
     *
     * @param userName 账号
     * @param source   密码
     * @return
     */
    @Override
    public Observable<AuthModel> login(String userName, String source) {
        // The progress message is tied to the login path, so it is set before the request is
        // built.
        setProgressMessage(activity, activity.getString(R.string.common_basic_login_ing), ComParamContact.Login.PATH);
        // The password is never sent as typed; it first goes through MD5.encrypt4login with the
        // app secret. setPath must come before sign(true), because sign looks up the verb by the
        // raw path that setPath records.
        return api.login(ComParamContact.Login.PATH,
                new HetParamsMerge().add(ComParamContact.Login.ACCOUNT, userName)
                        .add(ComParamContact.Login.PASSWORD, MD5.encrypt4login(source, AppConstant.APP_SECRET))
                        .setPath(ComParamContact.Login.PATH)
                        .isHttps(true)
                        .sign(true)
                        .timeStamp(true).getParams()
        ).compose(RxSchedulers._io_main());
    }

    public Observable<ApiResult<String>> logout() {
        String path = ComParamContact.Loginout.PATH;
        HetParamsMerge hetParamsMerge = new HetParamsMerge();
        // Logout signs with GET, and accessToken(true) makes mergeParams attach the stored token;
        // unlike login it uses apply_io_main.
        hetParamsMerge
                .setPath(path)
                .isHttps(true)
                .signget(true)
                .accessToken(true)
                .timeStamp(true);
        return api.loginOut(path,hetParamsMerge.getParams()).compose(RxSchedulers.apply_io_main());
    }
}
