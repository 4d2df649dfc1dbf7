/*
 * Walks the settings screen for one signed-in staff member, in an order later steps depend on. The
 * notice switch is toggled on and off while its drawable and the stored promptSwitch flag are
 * checked. A 2 MB file in the cache directory gives clear-cache a size to show and then delete.
 * Account safety and about are opened next. Logging out comes last, since it ends the session
 * whose token was saved at the start.
 */
package com.calsalio.yl.b.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import cloud.CloudServer;

import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.yl.AppCloud;
import com.calsalio.yl.Screen;
import com.calsalio.yl.b.standard.activity.AboutUsActivity;
import com.calsalio.yl.b.standard.activity.SettingActivity;
import com.calsalio.yl.login.activity.AccountSafeActivity;
import com.calsalio.yl.login.activity.LoginActivity;
import com.calsalio.yl.login.manager.HetUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * A11: settings: the message notice switch (turning it off is confirmed first), clearing the cache
 * (its size before and after), account safety and about open, and logging out ends the session and
 * shows the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class SettingsJobTest {

    @Test
    public void noticeSwitchClearCacheEntriesAndLogOut() throws Exception {
        CloudServer cloud = AppCloud.start();
        String account = "13900000011";
        Screen.staff(cloud, account);
        Screen.signIn(account);
        // Saved before logout so the server can be asked afterwards whether the token still maps
        // to an account.
        String token = SharePreferencesUtil.getString(app(), "loginToken");
        File cached = new File(app().getCacheDir(), "pictures.bin");
        // 2 × 1024 × 1024 zero bytes, which the screen is expected to show as 2.00MB.
        Files.write(cached.toPath(), new byte[2 * 1024 * 1024]);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ImageView noticeSwitch = settings.findViewById(R.id.ivMessagePromptSwitch);
        assertEquals(R.drawable.ic_switch_close, shadowOf(noticeSwitch.getDrawable()).getCreatedFromResId());
        // Turning the switch on takes a single tap with no confirmation and stores true.
        Screen.tap(noticeSwitch);
        assertEquals(R.drawable.ic_switch_open, shadowOf(noticeSwitch.getDrawable()).getCreatedFromResId());
        assertTrue(SharePreferencesUtil.getBoolean(app(), "promptSwitch"));
        // Turning it off first shows a prompt, and the switch changes only after the close is
        // confirmed.
        Screen.tap(noticeSwitch);
        Screen.waitFor(settings, settings.getString(R.string.message_close_prompt));
        Screen.tap(settings, settings.getString(R.string.confirm_close));
        assertEquals(R.drawable.ic_switch_close, shadowOf(noticeSwitch.getDrawable()).getCreatedFromResId());
        assertFalse(SharePreferencesUtil.getBoolean(app(), "promptSwitch"));

        Screen.waitFor(settings, "2.00MB");
        Screen.tap(settings, settings.getString(R.string.yl_layout_clear_cache));
        Screen.waitFor(settings, settings.getString(R.string.clear_cache_prompt));
        Screen.tap(settings, settings.getString(R.string.confirm));
        // After confirming, a toast reports the finish, the file is gone and the 2.00MB text no
        // longer appears.
        assertEquals(settings.getString(R.string.clear_cache_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        assertFalse(Screen.texts(settings).contains("2.00MB"));

        Screen.tap(settings.findViewById(R.id.itemAccountSafe));
        Screen.follow(AccountSafeActivity.class);
        // The about entry is found by its version label text.
        Screen.tap(settings, "V3.24.0");
        Screen.follow(AboutUsActivity.class);

        // Logout asks for confirmation, then finishes settings and starts the login screen.
        Screen.tap(settings, settings.getString(R.string.yl_layout_log_out));
        Screen.tap(settings, settings.getString(R.string.confirm));
        Screen.follow(LoginActivity.class);
        assertTrue(settings.isFinishing());
        // The server no longer knows the token, the local user model is cleared, and the logout
        // request was tagged with device APP.
        assertNull(cloud.accountOf(token));
        assertNull(HetUserManager.getInstance().getUserModel());
        assertEquals("APP", cloud.requestsTo("/core/logout").get(0).params.get("device"));
    }

    /**
     * Shorthand for the Robolectric application, used here for the stored preferences and the
     * cache directory.
     */
    private static android.app.Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
