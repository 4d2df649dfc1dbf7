/*
 * Runs the login screen through all its checks in one test, keeping the same activity and field
 * references throughout. The button's enabled state is watched while fields are filled and
 * cleared. An unticked agreement blocks sending, and a wrong password brings a toast with nothing
 * stored. After a pause the right password goes through. The last part reads the requests the
 * cloud recorded to confirm the hashed password and that the stored token authorised the user-info
 * and org-detail calls. It also checks that the user model and the saved account name hold the
 * cloud's values.
 */
package com.calsalio.yl.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cloud.CloudServer;

import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.yl.AppCloud;
import com.calsalio.yl.b.standard.MyApplication;
import com.calsalio.yl.b.standard.activity.MainActivity;
import com.calsalio.yl.login.activity.LoginActivity;
import com.calsalio.yl.login.manager.HetUserManager;
import com.calsalio.yl.login.model.NewUserInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * A3: the login screen refuses an empty field and an unticked privacy agreement on screen and tells a
 * wrong password; account, password and the tick log in, then the user info and the org detail are fetched, stored, and main opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class LoginScreenJobTest {

    @Test
    public void refusalsOnScreenThenLoginStoresTheUserAndOpensMain() throws Exception {
        CloudServer cloud = AppCloud.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText account = login.findViewById(R.id.etLoginAccount);
        EditText password = login.findViewById(R.id.etLoginPassword);
        View tick = login.findViewById(R.id.ivPrivacyPolicy);
        View button = login.findViewById(R.id.tvLogin);

        // an empty field: the login button stays off
        account.setText(AppCloud.ACCOUNT);
        // Only the account is filled, so the button stays off. Clearing it and filling only the
        // password does the same.
        assertFalse(button.isEnabled());
        account.setText("");
        password.setText(AppCloud.PASSWORD);
        assertFalse(button.isEnabled());
        account.setText(AppCloud.ACCOUNT);
        assertTrue(button.isEnabled());

        // not ticked: the agreement line shakes, then its tip shows; nothing is sent
        shadowOf(button).checkedPerformClick();
        // Lets the shake run its course, so the tip it reveals afterwards is visible when checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, login.findViewById(R.id.tvCheckTips).getVisibility());
        assertTrue(AppCloud.texts(login).contains(login.getString(R.string.login_check_tips)));
        assertTrue(cloud.requestsTo("/core/login").isEmpty());

        // ticked, a wrong password: told, nothing stored
        shadowOf(tick).checkedPerformClick();
        // Ticking hides the tip again.
        assertEquals(View.GONE, login.findViewById(R.id.tvCheckTips).getVisibility());
        password.setText("wrong2024pw");
        // checkedPerformClick fails unless the view is shown and enabled, so each of these clicks
        // also proves the button is on.
        shadowOf(button).checkedPerformClick();
        AppCloud.until(() -> login.getString(R.string.login_error_tip_4).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(HetUserManager.getInstance().getUserModel());
        // No saved account name shows that the failed attempt wrote nothing to preferences.
        assertNull(SharePreferencesUtil.getString(RuntimeEnvironment.getApplication(), LoginActivity.ACCOUNT_NAME));

        // the right password (a second later: taps within a second are dropped): login -> user info
        // -> org detail -> stored -> main
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Both the looper clock and real time move on by a second. The rule that drops taps within
        // a second therefore does not swallow this tap, whichever clock it measures.
        Thread.sleep(1000);
        password.setText(AppCloud.PASSWORD);
        shadowOf(button).checkedPerformClick();
        Intent next = AppCloud.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        // Index 1, because the wrong-password attempt made the first login request; the successful
        // login is the second.
        CloudServer.Request sent = cloud.requestsTo("/core/login").get(1);
        assertEquals(AppCloud.ACCOUNT, sent.params.get("username"));
        assertEquals(AppCloud.md5(AppCloud.PASSWORD), sent.params.get("password"));
        String token = SharePreferencesUtil.getString(RuntimeEnvironment.getApplication(), "loginToken");
        assertEquals(AppCloud.ACCOUNT, cloud.accountOf(token));
        // The header must equal the stored token string exactly, so the token is sent as it is,
        // with nothing added.
        assertEquals(token, cloud.requestsTo("/core/user/getByLoginUser").get(0).headers.get("authorization"));
        CloudServer.Request org = cloud.requestsTo("/core/org/getOrgDetail").get(0);
        assertEquals(token, org.headers.get("authorization"));
        // Request params are strings, so the org id is compared as text.
        assertEquals(String.valueOf(AppCloud.org()), org.params.get("orgId"));

        NewUserInfoBean user = HetUserManager.getInstance().getUserModel();
        assertEquals(AppCloud.NAME, user.getNickName());
        // These city names come from the cloud's org detail. Finding them in the user model shows
        // that the org answer was merged into the stored user.
        assertEquals("郑州市", user.getOrgCityName());
        assertEquals("金水区", user.getServiceCityName());
        assertEquals(AppCloud.ACCOUNT, SharePreferencesUtil.getString(RuntimeEnvironment.getApplication(),
                LoginActivity.ACCOUNT_NAME));
    }
}
