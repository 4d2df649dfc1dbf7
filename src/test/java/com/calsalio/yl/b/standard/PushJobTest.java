/*
 * Follows one push from delivery to the page it opens. After sign-in, MainActivity is built so it
 * can register the user's id as the alias. LocalPushServer then sends a notification carrying a
 * deep link to the message-centre H5 page. The test reads the posted notification through the
 * NotificationManager shadow, opens it, resolves the started intent to MainActivity and delivers
 * it there with newIntent. Finally it follows the CommonH5Activity that is started and checks the
 * address that activity was given and loaded.
 */
package com.calsalio.yl.b.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import cloud.CloudServer;

import com.calsalio.h5.H5Page;
import com.calsalio.yl.AppCloud;
import com.calsalio.yl.Screen;
import com.calsalio.yl.b.standard.activity.MainActivity;
import com.calsalio.yl.base.activity.CommonH5Activity;
import com.calsalio.yl.base.constant.HttpUrl;
import com.calsalio.yl.login.model.NewUserInfoBean;

import cn.jpush.android.api.LocalPushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A18: a push to the staff member's alias (the user id main sets) shows a notification through
 * PushService; opening it opens the message-centre H5 page of the current environment in the
 * common H5 container.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, shadows = H5Page.class)
public class PushJobTest {

    @Test
    public void openingThePushShowsTheMessageCentrePage() throws Exception {
        CloudServer cloud = AppCloud.start();
        String account = "13900000018";
        Screen.staff(cloud, account);
        // The returned user is kept because its id is the alias the push is addressed to.
        NewUserInfoBean user = AppCloud.signIn(account, "pw" + account);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        // recipientType=8 is part of the expected address and must come back unchanged.
        String page = HttpUrl.Companion.getMESSAGE_CENTER_H5_URL() + "?recipientType=8";
        // The notification carries a JSON extras string and the deep link; a positive return id
        // means it was posted.
        int id = LocalPushServer.sendNotification(user.getUserId(), "预警消息", "张秀英 血压偏高", "{\"msgType\":\"1\"}",
                "zhbs://test/h5?url=" + page);
        assertTrue(id > 0);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Looked up by the returned id; its body text must equal the push content.
        Notification shown = shadowOf(notifications).getNotification(id);
        assertEquals("张秀英 血压偏高", shown.extras.getString(Notification.EXTRA_TEXT));

        assertTrue(LocalPushServer.openNotification(id));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Resolving the intent through the package manager checks that it is routed to
        // MainActivity.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(opened, 0);
        assertEquals(MainActivity.class.getName(), handler.activityInfo.name);
        // Delivered to the existing MainActivity, which is expected to start the H5 container for
        // the link.
        main.newIntent(opened);

        // Reset after the push was handled but before following the container, so only the page it
        // loads is recorded.
        H5Page.reset();
        CommonH5Activity message = Screen.follow(CommonH5Activity.class);
        assertEquals(page, message.getIntent().getStringExtra("webUrl"));
        assertTrue(H5Page.loaded().contains(page));
    }
}
