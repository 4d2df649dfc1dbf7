package com.calsalio.hetloginbizsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cloud.AccountRoutes;
import cloud.AppRoutes;
import cloud.CloudServer;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.api.common.HetLoginCommApi;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginbizsdk.api.password.PasswordApi;
import com.calsalio.hetloginbizsdk.api.registerFindPwd.RegisterFindPwdApi;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import testsupport.Cloud;

/**
 * F4: the account SDK logs in against the cloud, and later calls carry the token it returned; an account
 * registered with a code logs in, and its changed password is the one the login and the check take.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = Cloud.start();
        cloud.addAccount("nurse01", "pass1234", "Li Hua");
        AppDelegate.init(Cloud.app());
        TokenManager.getInstance().clearAuth();
    }

    private static <T> ApiResult<T> await(Observable<ApiResult<T>> call) {
        AtomicReference<Object> got = new AtomicReference<>();
        call.subscribe(got::set, got::set);
        Cloud.until(() -> got.get() != null);
        if (got.get() instanceof Throwable) {
            throw new AssertionError((Throwable) got.get());
        }
        @SuppressWarnings("unchecked")
        ApiResult<T> r = (ApiResult<T>) got.get();
        return r;
    }

    @Test
    public void loginThenUserInfoWithTheToken() {
        ApiResult<AuthModel> login = await(new LoginApi().login("", "nurse01", "pass1234"));
        assertEquals(0, login.getCode());
        TokenManager.getInstance().setAuthModel(login.getData());
        assertTrue(LoginApi.isLogin());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApiResult<HetUserInfoBean> user = await(new HetLoginCommApi(activity).getUserInfo());
        assertEquals(0, user.getCode());
        assertEquals("Li Hua", user.getData().getUserName());
        assertEquals(login.getData().getAccessToken(),
                cloud.requestsTo("/user/get").get(0).params.get("accessToken"));
    }

    @Test
    public void registerThenChangeAndCheckThePassword() {
        String phone = "13912345678";
        assertEquals(0, await(new RegisterFindPwdApi().getVeriCode("", phone)).getCode());
        String code = AccountRoutes.codeFor(cloud, phone);
        String random = await(new RegisterFindPwdApi().checkVeriCode("", phone, code)).getData();
        assertEquals(0, await(new PasswordApi().setPassword("", phone, "first123", random)).getCode());
        ApiResult<AuthModel> login = await(new LoginApi().login("", phone, "first123"));
        assertEquals(0, login.getCode());
        TokenManager.getInstance().setAuthModel(login.getData());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(0, await(new HetLoginCommApi(activity).changePassword("first123", "second45", "")).getCode());
        assertEquals(0, await(new LoginApi().login("", phone, "second45")).getCode());
        assertEquals(0, await(new PasswordApi().checkPassword("", "second45")).getCode());
        assertEquals(AppRoutes.WRONG_PASSWORD, await(new PasswordApi().checkPassword("", "first123")).getCode());
    }
}
