/*
 * Walks through the change-password flow as a user would. From a signed-in session it opens
 * account safety, follows the tap to the change screen, fills the three fields and submits. It
 * then follows the start of the login screen and checks the toast and the hashed passwords in the
 * first changePassword request. It also checks that the old token no longer maps to an account and
 * that no user model is held. Finally it logs in on that same login screen with the new password
 * and expects main to open, which works only if the cloud now holds the new password.
 */
package com.calsalio.yl.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cloud.CloudServer;

import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.yl.AppCloud;
import com.calsalio.yl.Screen;
import com.calsalio.yl.b.standard.MyApplication;
import com.calsalio.yl.b.standard.activity.MainActivity;
import com.calsalio.yl.login.activity.AccountSafeActivity;
import com.calsalio.yl.login.activity.ChangePasswordActivity;
import com.calsalio.yl.login.activity.LoginActivity;
import com.calsalio.yl.login.manager.HetUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A14: account safety -> change password: the old and new password (typed twice) go to the cloud,
 * then the app logs out and shows the login screen, where the new password logs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ChangePasswordJobTest {

    @Test
    public void changedPasswordLogsOut() throws Exception {
        CloudServer cloud = AppCloud.start();
        String account = "13900000014";
        Screen.staff(cloud, account);
        Screen.signIn(account);
        // Read right after sign-in and before the change, so the test can later confirm that this
        // exact token was dropped by the cloud.
        String token = SharePreferencesUtil.getString(RuntimeEnvironment.getApplication(), "loginToken");

        AccountSafeActivity safety = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
        Screen.tap(safety.findViewById(R.id.tvChange));
        ChangePasswordActivity change = Screen.follow(ChangePasswordActivity.class);
        ((EditText) change.findViewById(R.id.etOldPassword)).setText("pw" + account);
        ((EditText) change.findViewById(R.id.etNewPassword)).setText("care2025new");
        ((EditText) change.findViewById(R.id.etNewPasswordAgain)).setText("care2025new");
        // The old password typed is "pw" plus the account, the one this account signs in with.
        // Both new entries match, so submitting sends the request.
        Screen.tap(change.findViewById(R.id.tvSubmit));

        LoginActivity login = Screen.follow(LoginActivity.class);
        assertTrue(change.isFinishing());
        assertEquals(change.getString(R.string.change_pwd_error_tip_3), ShadowToast.getTextOfLatestToast());
        CloudServer.Request sent = cloud.requestsTo("/core/changePassword").get(0);
        // Passwords travel as MD5 hashes. The expected values are therefore hashed with
        // AppCloud.md5 rather than compared as typed.
        assertEquals(AppCloud.md5("pw" + account), sent.params.get("oldPassword"));
        assertEquals(AppCloud.md5("care2025new"), sent.params.get("newPassword"));
        assertNull(cloud.accountOf(token));
        assertNull(HetUserManager.getInstance().getUserModel());

        // the new password is the one that logs in now
        ((EditText) login.findViewById(R.id.etLoginAccount)).setText(account);
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText("care2025new");
        // The privacy tick has to be set before the login button sends anything.
        Screen.tap(login.findViewById(R.id.ivPrivacyPolicy));
        Screen.tap(login.findViewById(R.id.tvLogin));
        Screen.follow(MainActivity.class);
    }
}
