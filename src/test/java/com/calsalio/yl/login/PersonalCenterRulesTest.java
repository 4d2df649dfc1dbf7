/*
 * Checks two screens for one signed-in account each. The nickname screen starts with the account's
 * current nickname and keeps save off until the text changes to something not blank. The avatar
 * screen, saved with no picture chosen, shows a tip on screen. The nickname test also confirms
 * that none of its edits sent an updateInfo request.
 */
package com.calsalio.yl.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import cloud.CloudServer;

import com.calsalio.yl.AppCloud;
import com.calsalio.yl.Screen;
import com.calsalio.yl.b.standard.MyApplication;
import com.calsalio.yl.login.activity.PersonalIconActivity;
import com.calsalio.yl.login.activity.SetNicknameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Rules of the personal centre: save stays off for an empty or unchanged nickname, and a nickname
 * is kept to 20 characters with a note; with no picture yet, saving the avatar says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PersonalCenterRulesTest {

    @Test
    public void nicknameSaveWaitsForAChangeAndKeepsTwentyCharacters() throws Exception {
        CloudServer cloud = AppCloud.start();
        String account = "13900000501";
        Screen.staff(cloud, account);
        Screen.signIn(account);
        SetNicknameActivity nickname = Robolectric.buildActivity(SetNicknameActivity.class).setup().get();
        EditText field = nickname.findViewById(R.id.etSetNickname);
        TextView save = nickname.findViewById(com.calsalio.yl.base.R.id.tvTitleRight);
        // The field starts with the nickname the cloud holds for this account, and save stays off
        // while the text equals it.
        assertEquals("护工0501", field.getText().toString());
        assertFalse(save.isEnabled());
        // Spaces alone count as empty, so save stays off.
        field.setText("  ");
        assertFalse(save.isEnabled());
        // Twenty-one characters go in. The field keeps the first twenty and a toast explains the
        // cut. The trimmed text differs from the current nickname, so save turns on.
        field.setText("一二三四五六七八九十一二三四五六七八九十多");
        assertEquals("一二三四五六七八九十一二三四五六七八九十", field.getText().toString());
        assertEquals(nickname.getString(R.string.nickname_length_error), ShadowToast.getTextOfLatestToast());
        assertTrue(save.isEnabled());
        // Typing the current nickname back turns save off again.
        field.setText("护工0501");
        assertFalse(save.isEnabled());
        assertTrue(cloud.requestsTo("/core/user/updateInfo").isEmpty());
    }

    @Test
    public void savingTheAvatarWithoutAPictureSaysSo() throws Exception {
        CloudServer cloud = AppCloud.start();
        String account = "13900000502";
        Screen.staff(cloud, account);
        Screen.signIn(account);
        PersonalIconActivity icon = Robolectric.buildActivity(PersonalIconActivity.class).setup().get();
        Screen.tap(icon.findViewById(com.calsalio.yl.base.R.id.llTitleRight));
        Screen.tap(icon, icon.getString(R.string.save_photo));
        Screen.waitFor(icon, icon.getString(R.string.photo_unselected));
    }
}
