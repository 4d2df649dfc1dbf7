/*
 * Takes one change-password screen through three refusals in a row on the same signed-in session,
 * retyping only the fields each step needs. A new password of digits only is refused on screen.
 * Two new entries that differ only in case are refused by a toast before any request is made. A
 * wrong current password is sent but refused by the cloud. After that last refusal the screen
 * stays open, the old token still maps to the account, nothing new was started and the user model
 * is still held.
 */
package com.calsalio.yl.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import cloud.CloudServer;

import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.yl.AppCloud;
import com.calsalio.yl.Screen;
import com.calsalio.yl.b.standard.MyApplication;
import com.calsalio.yl.login.activity.ChangePasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Rules of changing the password: submit waits for all three fields; a password outside the rule
 * (8-20 letters and digits, both kinds) or two different new ones are refused on screen with
 * nothing sent; a wrong current password is refused by the cloud and the session stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ChangePasswordRulesTest {

    /**
     * Looks the field up by id on each call, so the one helper serves all three inputs.
     */
    private static void type(ChangePasswordActivity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void refusedOnScreenOrByTheCloud() throws Exception {
        CloudServer cloud = AppCloud.start();
        String account = "13900000401";
        Screen.staff(cloud, account);
        Screen.signIn(account);
        String token = SharePreferencesUtil.getString(RuntimeEnvironment.getApplication(), "loginToken");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        View submit = change.findViewById(R.id.tvSubmit);

        type(change, R.id.etOldPassword, "pw" + account);
        type(change, R.id.etNewPassword, "12345678");
        // Only two of the three fields are filled, so submit is still off; filling the third turns
        // it on.
        assertFalse(submit.isEnabled());
        type(change, R.id.etNewPasswordAgain, "12345678");
        assertTrue(submit.isEnabled());
        Screen.tap(submit);
        // Eight digits meet the length but not the letters-and-digits rule, so the tip row shows
        // and its text is awaited on screen.
        assertEquals(View.VISIBLE, change.findViewById(R.id.tvErrorTips).getVisibility());
        Screen.waitFor(change, change.getString(R.string.login_error_tip_1));

        type(change, R.id.etNewPassword, "care2025new");
        // Editing the new password hides the tip again at once.
        assertEquals(View.GONE, change.findViewById(R.id.tvErrorTips).getVisibility());
        // Differs from the first entry only in the case of the last letter, and this toast still
        // appears, so the two entries are compared with case counting.
        type(change, R.id.etNewPasswordAgain, "care2025neW");
        Screen.tap(submit);
        assertEquals(change.getString(R.string.change_pwd_error_tip_4), ShadowToast.getTextOfLatestToast());
        assertTrue(cloud.requestsTo("/core/changePassword").isEmpty());

        // The two new entries now agree and meet the rule, so this submit reaches the cloud, which
        // refuses the current password.
        type(change, R.id.etOldPassword, "notmine2024");
        type(change, R.id.etNewPasswordAgain, "care2025new");
        Screen.tap(submit);
        Screen.until(() -> change.getString(R.string.change_pwd_error_tip_2).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        assertEquals(account, cloud.accountOf(token));
        // No activity was started, so the refusal did not send the user to the login screen.
        assertNull(Screen.started());
        assertNotNull(com.calsalio.yl.login.manager.HetUserManager.getInstance().getUserModel());
    }
}
