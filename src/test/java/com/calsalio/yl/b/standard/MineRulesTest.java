/*
 * Checks the mine tab's unread badge and its duty calendar against the in-process cloud. Each test
 * seeds a staff account, signs in, builds MainActivity and taps the mine tab before checking
 * anything. The badge test keeps the ActivityController so that a pause and resume makes the tab
 * read the count again after messages are added. The calendar test turns to the next month and
 * inspects the newest duty list request for its month and year.
 */
package com.calsalio.yl.b.standard;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import cloud.AppScreenRoutes;
import cloud.CloudServer;

import com.calsalio.yl.AppCloud;
import com.calsalio.yl.Screen;
import com.calsalio.yl.b.standard.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.List;

/**
 * Rules of the mine tab: the unread badge (hidden at 0, "99+" above 99, read again on each return
 * to the tab); the duty calendar (several shifts of a day joined, an unknown shift shown by name,
 * other months loaded as the calendar turns to them).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class MineRulesTest {

    @Test
    public void unreadBadgeHidesAtZeroAndCapsAt99() throws Exception {
        CloudServer cloud = AppCloud.start();
        String account = "13900000301";
        Screen.staff(cloud, account);
        Screen.signIn(account);
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = shown.get();
        Screen.tap(main, main.getString(R.string.home_tab_mine));
        // Waiting for the count request and then settling lets the response be applied before the
        // badge is checked.
        Screen.until(() -> !cloud.requestsTo("/getTotalIsReadedCount").isEmpty());
        Screen.settle();
        // With no messages, both the number and the red dot are hidden.
        assertEquals(View.GONE, main.findViewById(R.id.tvRightNumber).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ivTipRedCircle).getVisibility());

        // 120 messages push the count past 99.
        for (int i = 0; i < 120; i++) {
            AppScreenRoutes.message(cloud, account, 8, "巡查提醒 " + i);
        }
        // The pause and resume stands for returning to the tab, which prompts a fresh read of the
        // count.
        shown.pause().resume();
        // Any count over 99 is shown as 99+, so 120 gives 99+, and the red dot shows as well.
        Screen.until(() -> "99+".contentEquals(((TextView) main.findViewById(R.id.tvRightNumber)).getText()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivTipRedCircle).getVisibility());
    }

    @Test
    public void severalShiftsAreJoinedAndOtherMonthsAreLoaded() throws Exception {
        CloudServer cloud = AppCloud.start();
        String account = "13900000302";
        Screen.staff(cloud, account);
        // Only this shift is defined with hours; the second duty below names a shift that has
        // none.
        AppScreenRoutes.addShift(cloud, "白班", "08:00", "17:00");
        LocalDate today = LocalDate.now();
        AppScreenRoutes.addDuty(cloud, account, today, "白班", "#3F8CFF");
        AppScreenRoutes.addDuty(cloud, account, today, "机动", "#FF8800");
        Screen.signIn(account);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.tap(main, main.getString(R.string.home_tab_mine));
        // Both of today's duties are joined with a full-width semicolon: the known shift with its
        // hours, the unknown one by name alone.
        Screen.waitFor(main, today.getMonthValue() + "月" + today.getDayOfMonth() + "日 白班 08:00-17:00；机动");

        Screen.tap(main.findViewById(R.id.ivNextMonth));
        LocalDate next = today.plusMonths(1);
        // plusMonths keeps the expected header right in December, when the next month is January
        // of the following year.
        Screen.waitFor(main, next.getYear() + "年" + next.getMonthValue() + "月");
        // Polls the newest duty list request until its month equals the next month. Month and year
        // are sent as plain numbers in strings, without leading zeros.
        Screen.until(() -> {
            List<CloudServer.Request> asked = cloud.requestsTo("/dutyManage/listData");
            return String.valueOf(next.getMonthValue()).equals(asked.get(asked.size() - 1).params.get("month"));
        });
        List<CloudServer.Request> asked = cloud.requestsTo("/dutyManage/listData");
        // The year is checked as well, which matters when turning the month crosses into a new
        // year.
        assertEquals(String.valueOf(next.getYear()), asked.get(asked.size() - 1).params.get("year"));
    }
}
