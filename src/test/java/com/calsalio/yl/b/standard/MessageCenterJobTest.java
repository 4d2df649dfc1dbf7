/*
 * Opens the message centre on a started cloud and taps its tabs by their labels, checking after
 * each tap which fragment is in front. shown relies on the pager tagging its pages "f" plus their
 * position, and on only the front page being resumed. A non-null result at a position therefore
 * means that page is the one showing. The final tap back to the first tab checks that it returns
 * after the others.
 */
package com.calsalio.yl.b.standard;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.calsalio.yl.AppCloud;
import com.calsalio.yl.Screen;
import com.calsalio.yl.b.standard.activity.MessageCenterActivity;
import com.calsalio.yl.b.standard.fragment.RemindMessageFragment;
import com.calsalio.yl.b.standard.fragment.SystemMessageFragment;
import com.calsalio.yl.b.standard.fragment.WarningMessageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A13: the message centre shows its three tabs; each tap brings that tab's message page to the front. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class MessageCenterJobTest {

    @Test
    public void threeTabsEachShowTheirPage() throws Exception {
        AppCloud.start();
        MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        // Waiting for the title makes sure the screen has been laid out before its pages are
        // checked.
        Screen.waitFor(centre, centre.getString(R.string.message_center));
        assertTrue(shown(centre, 0) instanceof WarningMessageFragment);
        Screen.tap(centre, "提醒");
        assertTrue(shown(centre, 1) instanceof RemindMessageFragment);
        Screen.tap(centre, "系统消息");
        assertTrue(shown(centre, 2) instanceof SystemMessageFragment);
        Screen.tap(centre, "预警");
        assertTrue(shown(centre, 0) instanceof WarningMessageFragment);
    }

    /** The page at the position, when it is the resumed one (the pager resumes only the page in front). */
    private static Fragment shown(MessageCenterActivity centre, int position) {
        // Null when the page at that position was never created or is not the resumed one.
        Fragment page = centre.getSupportFragmentManager().findFragmentByTag("f" + position);
        return page != null && page.isResumed() ? page : null;
    }
}
