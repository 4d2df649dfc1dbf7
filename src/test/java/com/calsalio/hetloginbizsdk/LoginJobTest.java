/*
 * Exercises the account SDK's API classes against a local cloud. setUp starts a cloud with one
 * account and clears any stored auth, so each test starts logged out. Tests log in with LoginApi
 * or LoginHttpApi and store the returned AuthModel in TokenManager; later calls send its token.
 * Verification codes are read from the cloud with AccountRoutes.codeFor, and a result code of 0
 * means success. The last test runs a second server over TLS and points the app back at the first
 * in its finally block.
 */
package com.calsalio.hetloginbizsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.Cloud.await;

import android.app.Activity;

import cloud.AccountRoutes;
import cloud.AppRoutes;
import cloud.CloudServer;
import cloud.H5Routes;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.api.LoginHttpApi;
import com.calsalio.hetloginbizsdk.api.bind.AccountBindApi;
import com.calsalio.hetloginbizsdk.api.common.HetLoginCommApi;
import com.calsalio.hetloginbizsdk.api.location.GetLocationApi;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginbizsdk.api.password.PasswordApi;
import com.calsalio.hetloginbizsdk.api.registerFindPwd.RegisterFindPwdApi;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.callback.ILoginCallback;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.thirdlogin.model.HetThirdLoginInfo;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import testsupport.Cloud;

/**
 * F4: the account SDK logs in against the cloud, and later calls carry the token it returned; an account
 * registered with a code logs in, and its changed password is the one the login and the check take; an
 * uploaded avatar is the user's; an account bound with a password logs in with it; a third-party login binds to the phone's user; a city is located over
 * https.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = Cloud.start();
        // The account that most tests log in with; "Li Hua" is the user name later read back.
        cloud.addAccount("nurse01", "pass1234", "Li Hua");
        AppDelegate.init(Cloud.app());
        // TokenManager is a shared instance, so a token stored by an earlier test would otherwise
        // carry over.
        TokenManager.getInstance().clearAuth();
    }

    @Test
    public void loginThenUserInfoWithTheToken() {
        ApiResult<AuthModel> login = await(new LoginApi().login("", "nurse01", "pass1234"));
        assertEquals(0, login.getCode());
        // Later calls take their token from here; isLogin() is true only once it is stored.
        TokenManager.getInstance().setAuthModel(login.getData());
        assertTrue(LoginApi.isLogin());

        // HetLoginCommApi needs an Activity, so a Robolectric-built one stands in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApiResult<HetUserInfoBean> user = await(new HetLoginCommApi(activity).getUserInfo());
        assertEquals(0, user.getCode());
        assertEquals("Li Hua", user.getData().getUserName());
        // The /user/get request carried the access token the login returned.
        assertEquals(login.getData().getAccessToken(),
                cloud.requestsTo("/user/get").get(0).params.get("accessToken"));
    }

    @Test
    public void registerThenChangeAndCheckThePassword() {
        String phone = "13912345678";
        // Registration runs in four steps. Request a code, read it from the cloud, and exchange it
        // for a random value. setPassword then takes that value to set the first password.
        assertEquals(0, await(new RegisterFindPwdApi().getVeriCode("", phone)).getCode());
        String code = AccountRoutes.codeFor(cloud, phone);
        String random = await(new RegisterFindPwdApi().checkVeriCode("", phone, code)).getData();
        assertEquals(0, await(new PasswordApi().setPassword("", phone, "first123", random)).getCode());
        ApiResult<AuthModel> login = await(new LoginApi().login("", phone, "first123"));
        assertEquals(0, login.getCode());
        TokenManager.getInstance().setAuthModel(login.getData());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // After the change, only the new password logs in and passes the check; the old one gets
        // WRONG_PASSWORD.
        assertEquals(0, await(new HetLoginCommApi(activity).changePassword("first123", "second45", "")).getCode());
        assertEquals(0, await(new LoginApi().login("", phone, "second45")).getCode());
        assertEquals(0, await(new PasswordApi().checkPassword("", "second45")).getCode());
        assertEquals(AppRoutes.WRONG_PASSWORD, await(new PasswordApi().checkPassword("", "first123")).getCode());
    }

    @Test
    public void uploadedAvatarIsTheUsersFromThenOn() throws Exception {
        AppDelegate.initActiveAndroid();
        TokenManager.getInstance().setAuthModel(await(new LoginApi().login("", "nurse01", "pass1234")).getData());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HetUserManager users = HetUserManager.getInstance();
        // The user model is loaded from the cloud first, so the upload has a user to update.
        users.setUserModel(await(new HetLoginCommApi(activity).getUserInfo()).getData());
        // Arbitrary bytes written as face.png; the last assert compares them with the file the
        // cloud stored.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
        File image = new File(activity.getCacheDir(), "face.png");
        Files.write(image.toPath(), png);

        // Holds the URL string on success or the Integer code on failure, so the wait ends either
        // way and a failure shows up as a mismatch.
        AtomicReference<Object> url = new AtomicReference<>();
        users.uploadAvatar(activity, new ILoginCallback<String>() {
            @Override
            public void onSuccess(String address, int id) {
                url.set(address);
            }

            @Override
            public void onFailure(int code, String msg, int id) {
                url.set(code);
            }
        }, image, 0);
        Cloud.until(() -> url.get() != null);
        // Both the local user model and a fresh user fetch from the cloud carry the uploaded URL.
        assertEquals(url.get(), users.getUserModel().getAvatar());
        assertEquals(url.get(), await(new HetLoginCommApi(activity).getUserInfo()).getData().getAvatar());
        String address = (String) url.get();
        // The cloud's file key is whatever follows "/files/", e.g. ".../files/a1.png" gives
        // "a1.png".
        assertArrayEquals(png, cloud.file(address.substring(address.indexOf("/files/") + "/files/".length())));
    }

    @Test
    public void accountBoundWithAPasswordLogsInWithIt() {
        TokenManager.getInstance().setAuthModel(await(new LoginApi().login("", "nurse01", "pass1234")).getData());
        String phone = "13700000003";
        AccountBindApi bind = new AccountBindApi();
        assertEquals(0, await(bind.getBindVeriCode("", phone)).getCode());
        // Binds the phone to the logged-in user with a password and the bind code the cloud sent.
        assertEquals(0, await(bind.setBindAccount("", phone, "bound789", AccountRoutes.codeFor(cloud, phone))).getCode());
        assertEquals(0, await(new LoginApi().login("", phone, "bound789")).getCode());
    }

    @Test
    public void thirdPartyLoginBindsToThePhonesUserWithItsRandomOnce() {
        String phone = "13800000002";
        cloud.addAccount(phone, "pw12345", "Wang Fang");
        LoginHttpApi http = LoginHttpApi.getInstance();
        assertEquals(0, await(http.getVeriCode(phone)).getCode());
        String random = await(http.checkVeriCode(AccountRoutes.codeFor(cloud, phone), phone)).getData();
        HetThirdLoginInfo wechat = new Gson().fromJson("{\"unionid\":\"wx-7\",\"type\":\"1\",\"nickname\":\"Fang\"}",
                HetThirdLoginInfo.class);
        // Logging in with the phone, its random value and the third-party info binds that unionid
        // to the phone's user.
        assertEquals(0, await(http.login(phone, random, wechat)).getCode());

        // Logging in with the third-party info alone now yields the phone's user, "Wang Fang".
        TokenManager.getInstance().setAuthModel(await(http.login("", null, wechat)).getData());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("Wang Fang", await(new HetLoginCommApi(activity).getUserInfo()).getData().getUserName());
        HetThirdLoginInfo other = new Gson().fromJson("{\"unionid\":\"wx-8\",\"type\":\"1\"}", HetThirdLoginInfo.class);
        // The same random value given again with another unionid gets CODE_WRONG, so each value
        // binds only once.
        assertEquals(AccountRoutes.CODE_WRONG, await(http.login(phone, random, other)).getCode());
    }

    @Test
    public void cityIsLocatedOverTls() throws Exception {
        // A second server with the same app secret, started over TLS; the app's host is switched
        // to it, and the server's certificate is handed to OkHttpManager.
        CloudServer tls = new CloudServer(Cloud.APP_SECRET);
        AppDelegate.setHost(tls.start(true));
        OkHttpManager.setCertificates(new FileInputStream(CloudServer.CERTIFICATE));
        try {
            // Registers an IP and its location on the TLS server.
            H5Routes.locateIp(tls, "10.1.2.3", "30.27", "120.15", "中国", "浙江", "杭州");
            assertEquals(0, await(new GetLocationApi().getLocation("", "杭州")).getCode());
            // A city the server does not know gets NOT_FOUND, and both requests are logged on the
            // TLS server.
            assertEquals(CloudServer.NOT_FOUND, await(new GetLocationApi().getLocation("", "宁波")).getCode());
            assertEquals(2, tls.requestsTo("/app/env/location").size());
        } finally {
            tls.stop();
            // Points the app back at the plain cloud and releases RetrofitManager.
            AppDelegate.setHost(cloud.getAddress());
            RetrofitManager.release();
        }
    }
}
