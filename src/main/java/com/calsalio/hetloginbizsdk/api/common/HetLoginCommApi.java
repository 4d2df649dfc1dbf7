/*
 * Sends the account requests used around third-party login: binding and querying third-party
 * accounts, logging in with one, reading and changing the user profile and password, linking an
 * account by code, and registering for push. Most public methods take a path from
 * HetLoginSDKRequestURL and call setProgressMessage with the caller's message and that path. They
 * then fill a HetParamsMerge from createParams, hand its map or parts to the matching
 * HetLoginCommonService method on the inherited api, and compose the Observable with an
 * RxSchedulers transformer.
 */
package com.calsalio.hetloginbizsdk.api.common;

import android.app.Activity;
import android.text.TextUtils;

import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.MD5;
import com.calsalio.hetloginbizsdk.bean.AccountsBindedBean;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.constant.HetLoginSDKRequestURL;
import com.calsalio.hetloginbizsdk.utils.SecurityUtils;
import com.calsalio.log.Logc;
import com.calsalio.thirdlogin.model.QueryResult;

import java.io.File;
import java.util.List;

import rx.Observable;

/**
 * 第三方登陆的时候用到的一些公用api
 *
 */

public class HetLoginCommApi extends BaseRetrofit<HetLoginCommonService> {

    /**
     * Activity passed to setProgressMessage by the methods that show progress; the same object is
     * set as the BaseRetrofit context in the constructor.
     */
    private Activity activity;

    public HetLoginCommApi(Activity activity) {
        this.activity = activity;
        this.setContext(activity);
    }

    /**
     * 获取列表绑定
     *
     * @return
     */
    public Observable<ApiResult<List<AccountsBindedBean>>> listBinded(String message) {

        String path = HetLoginSDKRequestURL.ThirdAccount.LIST_BIND;
        // 为相关请求打开进度条
        setProgressMessage(activity, message, path);

        // All four flags are on, the same as the one-argument createParams: HTTPS, signed, access
        // token and timestamp.
        HetParamsMerge merge = createParams(path, true, true, true, true);

        // getParams is called only after every flag and field is set, so the returned map reflects
        // the finished builder.
        return api.listBinded(
                path, merge
                        .getParams()).compose(RxSchedulers.<ApiResult<List<AccountsBindedBean>>>apply_io_main());
    }

    /**
     * 微信查询方法
     *
     * @param thirdId
     * @param type
     * @param message
     * @return
     */
    public Observable<ApiResult<QueryResult>> query(String thirdId, String type, String message) {

        String path = HetLoginSDKRequestURL.ThirdAccount.QUERY;
        // 为相关请求打开进度条
        setProgressMessage(activity, message, path);

        // The flags map in order to isHttps, isSign, accessToken and timeStamp, so (true, true,
        // false, true) gives a signed, timestamped HTTPS request with no access token.
        HetParamsMerge merge = createParams(path, true, true, false, true);
        merge.add("thirdId", thirdId);
        merge.add("type", type);
        return api.query(
                path, merge.getParams()).compose(RxSchedulers.<ApiResult<QueryResult>>apply_io_main());
    }

    /**
     * 新-微信/qq/qq 账号登陆某app
     *
     * @param message
     * @return
     */
    public Observable<ApiResult<AuthModel>> bind(HetUserInfoBean userInfoBean, String message) {

        String path = HetLoginSDKRequestURL.ThirdAccount.BIND;
        // 为相关请求打开进度条
        setProgressMessage(activity, message, path);

        // Same flags as query: no access token is attached to a bind request.
        HetParamsMerge merge = createParams(path, true, true, false, true);
        merge.add("thirdId", userInfoBean.getThirdId());
        merge.add("type", userInfoBean.getType());
        // thirdId, type and a fixed sync value are always sent; the profile fields below are
        // optional.
        merge.add("sync", "0");
        // Each optional profile field is added only when TextUtils.isEmpty reports it non-empty.
        // For example, a bean with a userName and an empty avatar sends userName and omits the
        // avatar key entirely.
        if (!TextUtils.isEmpty(userInfoBean.getUserName())) {
            merge.add("userName", userInfoBean.getUserName());
        }
        if (!TextUtils.isEmpty(userInfoBean.getAvatar())) {
            merge.add("avatar", userInfoBean.getAvatar());
        }
        if (!TextUtils.isEmpty(userInfoBean.getSex())) {
            merge.add("sex", userInfoBean.getSex());
        }
        if (!TextUtils.isEmpty(userInfoBean.getBirthday())) {
            merge.add("birthday", userInfoBean.getBirthday());
        }
        if (!TextUtils.isEmpty(userInfoBean.getWeight())) {
            merge.add("weight", userInfoBean.getWeight());
        }
        if (!TextUtils.isEmpty(userInfoBean.getHeight())) {
            merge.add("height", userInfoBean.getHeight());
        }
        if (!TextUtils.isEmpty(userInfoBean.getCity())) {
            merge.add("city", userInfoBean.getCity());
        }
        // The response is parsed as an AuthModel.
        return api.bind(
                path, merge.getParams()).compose(RxSchedulers.<ApiResult<AuthModel>>apply_io_main());
    }

    /**
     * 登陆接口, 对于微信, qq, qq 仅登陆接口未绑定第三方账号时, 需要将获取的第三方信息和用户绑定 <br/>
     *
     * @param message
     * @return
     */

    public Observable<ApiResult<AuthModel>> login(HetUserInfoBean userInfoBean, String message, String randomCode) {

        String path = HetLoginSDKRequestURL.ThirdAccount.LOGIN;
        // 为相关请求打开进度条
        setProgressMessage(activity, message, path);

        // Builds the same thirdId, type, sync and optional profile fields as bind, then adds phone
        // and randomCode.
        HetParamsMerge merge = createParams(path, true, true, false, true);

        merge.add("thirdId", userInfoBean.getThirdId());
        merge.add("type", userInfoBean.getType());
        merge.add("sync", "0");
        if (!TextUtils.isEmpty(userInfoBean.getUserName())) {
            merge.add("userName", userInfoBean.getUserName());
        }
        if (!TextUtils.isEmpty(userInfoBean.getAvatar())) {
            merge.add("avatar", userInfoBean.getAvatar());
        }
        if (!TextUtils.isEmpty(userInfoBean.getSex())) {
            merge.add("sex", userInfoBean.getSex());
        }
        if (!TextUtils.isEmpty(userInfoBean.getBirthday())) {
            merge.add("birthday", userInfoBean.getBirthday());
        }
        if (!TextUtils.isEmpty(userInfoBean.getWeight())) {
            merge.add("weight", userInfoBean.getWeight());
        }
        if (!TextUtils.isEmpty(userInfoBean.getHeight())) {
            merge.add("height", userInfoBean.getHeight());
        }
        if (!TextUtils.isEmpty(userInfoBean.getCity())) {
            merge.add("city", userInfoBean.getCity());
        }
        if (!TextUtils.isEmpty(userInfoBean.getPhone())) {
            merge.add("phone", userInfoBean.getPhone());
        }
        // The check is on the phone, not on randomCode, so randomCode is sent only when a phone is
        // present and is dropped whenever the phone is empty.
        if(!TextUtils.isEmpty(userInfoBean.getPhone())) {
            merge.add("randomCode", randomCode);
        }

        // Reuses the bind service method: @POST("{path}") takes the endpoint from the LOGIN path
        // passed here, so the method choice only fixes the AuthModel response type.
        return api.bind(
                path, merge.getParams()).compose(RxSchedulers.<ApiResult<AuthModel>>apply_io_main());
    }

    /**
     * 为QQ/微信/weibo 直接输入之前的真实用户名/密码，进行绑定用户 <br/>
     *
     * @param message
     * @return
     */
    public Observable<ApiResult<String>> relate(String thirdId, String type, String account, String password, String message) {

        String path = HetLoginSDKRequestURL.ThirdAccount.RELATE_TORTANEX;
        // The account is encrypted before the request is built, as in the other account-based
        // calls.
        String emailCryptic = SecurityUtils.aes(AppConstant.APP_SECRET, account);

        // 为相关请求打开进度条
        setProgressMessage(activity, message, path);

        // Like bind and query, this request carries no access token.
        HetParamsMerge merge = createParams(path, true, true, false, true);
        merge.add("thirdId", thirdId);
        merge.add("type", type);
        merge.add("account", emailCryptic);
        merge.add("password", password);
        return api.relate(
                path, merge.getParams()).compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    /**
     * QQ/微信/新浪 直接创建新用户，使用一组登陆用户名/密码，进行绑定用户 <br/>
     *
     * @param message
     * @return
     */
    public Observable<ApiResult<String>> tortanexRelateOther(HetUserInfoBean userInfoBean, String message) {

        String path = HetLoginSDKRequestURL.ThirdAccount.RELATE_THIRD;

        // 为相关请求打开进度条
        setProgressMessage(activity, message, path);

        // Unlike bind, login and relate, this request includes the access token.
        HetParamsMerge merge = createParams(path, true, true, true, true);
        merge.add("thirdId", userInfoBean.getThirdId());
        merge.add("type", userInfoBean.getType());
        // Profile fields are added unconditionally here, without the emptiness checks that bind
        // and login apply.
        merge.add("userName", userInfoBean.getUserName());
        merge.add("avatar", userInfoBean.getAvatar());
        merge.add("sex", userInfoBean.getSex());
        merge.add("birthday", userInfoBean.getBirthday());
        merge.add("weight", userInfoBean.getWeight());
        merge.add("height", userInfoBean.getHeight());
        merge.add("city", userInfoBean.getCity());

        return api.tortanexRelateOther(
                path, merge.getParams()).compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    /**
     * 解除绑定下的第三账号 <br/>
     *
     * @param message
     * @return
     */
    public Observable<ApiResult<String>> unBind(String type, String message) {
        String path = HetLoginSDKRequestURL.ThirdAccount.UNBIND;
        // 为相关请求打开进度条
        setProgressMessage(activity, message, path);
        // add returns the builder, so the type field is chained straight onto createParams.
        HetParamsMerge paramsMerge = createParams(path, true, true, true, true).add("type", type);

        return api.unBind(path, paramsMerge.getParams())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }


    /**
     * 获取用户信息
     *
     * @return
     */
    public Observable<ApiResult<HetUserInfoBean>> getUserInfo() {
        // No setProgressMessage call here, so fetching user info shows no progress for this path.
        String path = HetLoginSDKRequestURL.User.GET_USER_INFO;

        // 检查是否有custom配置
        final AppNetDelegate.ApiConfig apiConfig = AppNetDelegate.getApiConfig("user/get");
        // A custom ApiConfig registered for "user/get" replaces the default path; without one the
        // built-in GET_USER_INFO path is used with POST.
        if (apiConfig != null) {
            path = apiConfig.getPath();
        }

        // The parameters are created after the path override, so setPath receives the final path
        // the request actually goes to.
        HetParamsMerge paramsMerge = createParams(path, true, true, true, true);

        // GET is used only when a custom config exists and asks for it. In that case signget(true)
        // is set and the map goes into the query string instead of a form body.
        if(apiConfig!=null && apiConfig.isGet()){
            Logc.d("Using GET for API /user/get with path=" + path);
            return api.getUserInfo(path, paramsMerge.signget(true).getParams()).compose(RxSchedulers.< ApiResult<HetUserInfoBean>>apply_io_main());
        }

        Logc.d("Using POST for API /user/get with path=" + path);
        // Default branch: form-encoded POST to the same path, also taken when a config exists but
        // isGet is false.
        return api.getUserInfoByPost(path, paramsMerge.getParams()).compose(RxSchedulers.< ApiResult<HetUserInfoBean>>apply_io_main());
    }


    /**
     * 更新用户信息
     *
     * @param message
     * @return
     */
    public Observable<ApiResult<String>> update(HetUserInfoBean userModel, String message) {
        // Rejects a null bean synchronously, before any parameters are built or progress is set.
        if (userModel == null) {
            throw new NullPointerException("the HetUserInfoBean cannot be null.");
        }
        String path = HetLoginSDKRequestURL.User.UPDATE;

        // 为相关请求打开进度条
        setProgressMessage(activity, message, path);

        HetParamsMerge paramsMerge = createParams(path, true, true, true, true);
        // Profile fields are added unconditionally; the avatar is not part of this call and goes
        // through uploadAvatar.
        paramsMerge.add("userName", userModel.getUserName());
        paramsMerge.add("sex", userModel.getSex());
        paramsMerge.add("birthday", userModel.getBirthday());
        paramsMerge.add("weight", userModel.getWeight());
        paramsMerge.add("height", userModel.getHeight());
        paramsMerge.add("city", userModel.getCity());

        return api.update(path, paramsMerge.getParams()).compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    /**
     * 上传头像
     *
     * @param filename
     * @return
     */
    public Observable<ApiResult<String>> uploadAvatar(File filename, String message) {
        String path = HetLoginSDKRequestURL.User.UPLOAD_AVATAR;
        setProgressMessage(activity, message, path);
        HetParamsMerge hetParamsMerge = createParams(path, true, true, true, true);
        // The third argument of addFile is passed as null.
        hetParamsMerge.addFile("avatar", filename, null);

        // buildParts turns the builder into multipart parts rather than a field map. This is
        // composed with io_main, while the other methods use apply_io_main.
        return api.uploadAvatar(path, hetParamsMerge.buildParts()).compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * 修改密码
     *
     * @param oldPwd
     * @param newPwd
     * @param message
     * @return
     */
    public Observable<ApiResult<String>> changePassword(String oldPwd, String newPwd, String message) {
        String path = HetLoginSDKRequestURL.Password.UPDATE;
        setProgressMessage(activity, message, path);

        HetParamsMerge paramsMerge = createParams(path);
        // Both the old and the new password are hashed with MD5.encrypt before sending;
        // createParams(path) turns on all four flags.
        paramsMerge.add("oldPassword", MD5.encrypt(oldPwd));
        paramsMerge.add("password", MD5.encrypt(newPwd));

        return api.changePwd(path, paramsMerge.getParams()).compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    /**
     * 设置密码
     *
     * @param message
     * @return
     */
    public Observable<ApiResult<String>> setPwd(String account, String pwd, String message) {
        String path = HetLoginSDKRequestURL.Password.SET_PWD;

        // The account is AES-encrypted with APP_SECRET and the password is MD5-hashed, matching
        // changePassword.
        String emailCryptic = SecurityUtils.aes(AppConstant.APP_SECRET, account);
        setProgressMessage(activity, message, path);

        HetParamsMerge paramsMerge = createParams(path);
        paramsMerge.add("account", emailCryptic);
        paramsMerge.add("password", MD5.encrypt(pwd));

        return api.setPwd(path, paramsMerge.getParams()).compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    /**
     * 获取关联账号的验证码
     *
     * @param account
     * @param message
     * @return
     */
    public Observable<ApiResult<String>> getVeriCode_bindAccount(String account, String message) {
        // Uses the same path as AccountBindApi.getBindVeriCode, but differs from it in the flags
        // and the HTTP method.
        String path = HetLoginSDKRequestURL.AccountBind.GET_VERY_CODE;
        String emailCryptic = SecurityUtils.aes(AppConstant.APP_SECRET, account);
        setProgressMessage(activity, message, path);

        // (true, false, true, true) leaves signing off, so this code request carries an access
        // token and timestamp but no signature.
        HetParamsMerge hetParamsMerge = createParams(path, true, false, true, true);
        hetParamsMerge.add("account", emailCryptic);

        // Sent as a GET, so the parameters travel in the query string.
        return api.getVeriCode_accountBind(path, hetParamsMerge.getParams())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    /**
     * 关联账号
     *
     * @param account
     * @param pwd
     * @param message
     * @return
     */
    public Observable<ApiResult<String>> setAccount_bindAccount(String account, String pwd, String veryCode, String message) {
        String path = HetLoginSDKRequestURL.AccountBind.SET_ACCOUNT;

        String emailCryptic = SecurityUtils.aes(AppConstant.APP_SECRET, account);
        setProgressMessage(activity, message, path);

        HetParamsMerge paramsMerge = createParams(path);
        paramsMerge.add("account", emailCryptic);
        // The password is optional: when empty, the account is linked with just the encrypted
        // account and the code, and no password key is sent.
        if (!TextUtils.isEmpty(pwd))
            paramsMerge.add("password", MD5.encrypt(pwd));
        paramsMerge.add("code", veryCode);

        return api.setAccount(path, paramsMerge.getParams())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }


    /**
     * Push registration shows no progress and takes no message argument.
     */
    public Observable<ApiResult<String>> pushBind(String devicedId, String channelId, String pushPattern) {

        String path = HetLoginSDKRequestURL.Push.PUSH_BIND;
        // Unsigned like getVeriCode_bindAccount, but with access token and timestamp.
        HetParamsMerge paramsMerge = createParams(path, true, false, true, true);
        paramsMerge.add("deviceId", devicedId);
        paramsMerge.add("channelId", channelId);
        // deviceType and keyVersion are fixed values sent with every push bind.
        paramsMerge.add("deviceType", "3");
        paramsMerge.add("pushPattern", pushPattern);
        paramsMerge.add("keyVersion", "0");

        // Logs the path with the HTTP version and push prefix from AppNetDelegate next to it, to
        // help trace which host setup is in use.
        Logc.d("pushBind path=" + path + ", httpVersion=" + AppNetDelegate.getHttpVersion() + ", prefix=" + AppNetDelegate.getHttpPrefixPush());

        return api.pushBind(path, paramsMerge.getParams())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    public Observable<ApiResult<String>> pushUnbind(String devicedId) {

        String path = HetLoginSDKRequestURL.Push.PUSH_UNBIND;
        // Same flags as pushBind; only the deviceId identifies what to unbind.
        HetParamsMerge paramsMerge = createParams(path, true, false, true, true);
        paramsMerge.add("deviceId", devicedId);

        return api.pushUnbind(path, paramsMerge.getParams())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    /**
     * Sets path and flags in one builder chain; callers then add their own fields and read the
     * result with getParams or buildParts.
     */
    private HetParamsMerge createParams(String path, boolean isHttps, boolean isSign, boolean accessToken, boolean timeStamp) {
        HetParamsMerge hetParamsMerge = new HetParamsMerge();
        hetParamsMerge.setPath(path).isHttps(isHttps).sign(isSign).accessToken(accessToken).timeStamp(timeStamp);
        return hetParamsMerge;
    }

    private HetParamsMerge createParams(String path) {
        // Default for calls that need every flag on: HTTPS, signature, access token and timestamp.
        return createParams(path, true, true, true, true);
    }

}
