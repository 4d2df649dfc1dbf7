/*
 * Checks what the mine tab shows for one seeded staff member and that its two header entries open
 * their screens. Messages, a shift and today's duty are added on the cloud before sign-in, so the
 * first load shows them. The entries are tapped one after the other, and each started activity is
 * followed in turn.
 */
package com.calsalio.yl.b.standard;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import cloud.AppScreenRoutes;
import cloud.CloudServer;

import com.calsalio.yl.AppCloud;
import com.calsalio.yl.Screen;
import com.calsalio.yl.b.standard.activity.MainActivity;
import com.calsalio.yl.b.standard.activity.MessageCenterActivity;
import com.calsalio.yl.b.standard.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

/**
 * A10: the mine tab shows the staff member, the unread count beside the message centre, today's
 * shift with its hours on the duty calendar; its message centre and settings entries open those
 * screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class MineTabJobTest {

    @Test
    public void headerUnreadCountAndTodaysShiftShowAndEntriesOpen() throws Exception {
        CloudServer cloud = AppCloud.start();
        String account = "13900000010";
        Screen.staff(cloud, account);
        // Three messages of type 8 are seeded, plus one of type 5 below; the count expected on
        // screen is 3, matching the type 8 messages.
        for (int i = 0; i < 3; i++) {
            AppScreenRoutes.message(cloud, account, 8, "随访提醒 " + i);
        }
        AppScreenRoutes.message(cloud, account, 5, "家属消息");
        AppScreenRoutes.addShift(cloud, "早班", "08:00", "16:00");
        LocalDate today = LocalDate.now();
        AppScreenRoutes.addDuty(cloud, account, today, "早班", "#3F8CFF");
        Screen.signIn(account);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.tap(main, main.getString(R.string.home_tab_mine));
        // The expected display name ends in the account's last four digits.
        Screen.waitFor(main, "护工0010");
        Screen.waitFor(main, "3");
        // Today's duty is expected as month, day, shift name and its hours.
        Screen.waitFor(main, today.getMonthValue() + "月" + today.getDayOfMonth() + "日 早班 08:00-16:00");
        // The calendar header opens on the current year and month.
        assertEquals(today.getYear() + "年" + today.getMonthValue() + "月",
                ((TextView) main.findViewById(R.id.tvDateInfo)).getText().toString());

        Screen.tap(main.findViewById(R.id.ivMenuMessageCenter));
        Screen.follow(MessageCenterActivity.class);
        Screen.tap(main.findViewById(R.id.ivMenuSetting));
        Screen.follow(SettingActivity.class);
    }
}
