/*
 * Builds a staff account with a workbench menu tree, three bookings and three fit-for-aging
 * orders, then opens MainActivity. It checks that the service card and order status appear and
 * that the on-site counters read 2, 1 and 0. It then taps a function menu, an order status and the
 * face recognition menu. The first two must open CommonH5Activity with the expected webUrl extra,
 * and the last must open FaceRecognitionActivity. Each tap is followed through Screen.follow, so
 * the taps run in order on the same main screen.
 */
package com.calsalio.yl.b.standard;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import cloud.AppRoutes;
import cloud.AppScreenRoutes;
import cloud.CloudServer;

import com.calsalio.yl.AppCloud;
import com.calsalio.yl.Screen;
import com.calsalio.yl.b.standard.activity.FaceRecognitionActivity;
import com.calsalio.yl.b.standard.activity.MainActivity;
import com.calsalio.yl.base.activity.CommonH5Activity;
import com.calsalio.yl.base.constant.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A8: the workbench tab shows the service cards of the granted workbench menu (with today's on-site
 * counters on the on-site card) and the fit-for-aging order counts; a function menu and an order
 * status each open their H5 page, the face recognition menu (menuId 133904) its own screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class WorkbenchJobTest {

    @Test
    public void serviceCardsAndOrderCountsOpenTheirPages() throws Exception {
        CloudServer cloud = AppCloud.start();
        String account = "13900000008";
        Screen.staff(cloud, account);
        AppRoutes.grantMenu(cloud, account, null, "M001082", "工作台", null);
        AppRoutes.grantMenu(cloud, account, "M001082", "M002513", "到场服务", null);
        AppRoutes.grantMenu(cloud, account, "M002513", "M002514", "服务工单", "domain:///app/saasService/#/workOrder");
        // The extra 133904 is the menu id the class doc gives for face recognition. Its address
        // "faceRecognition" is not a URL.
        AppRoutes.grantMenu(cloud, account, "M002513", 133904, "M002515", "人脸识别", "faceRecognition");
        // Two bookings with false and one with true. The counters below expect 2 on tvBook and 1
        // on tvReorder from these.
        AppScreenRoutes.book(cloud, account, false);
        AppScreenRoutes.book(cloud, account, false);
        AppScreenRoutes.book(cloud, account, true);
        // Two orders of the first kind share the status text that the test later waits for and
        // taps, and one order is of the second kind.
        AppScreenRoutes.addOrder(cloud, account, 1, 2, "待评估");
        AppScreenRoutes.addOrder(cloud, account, 1, 2, "待评估");
        AppScreenRoutes.addOrder(cloud, account, 2, 7, "改造中");
        Screen.signIn(account);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.waitFor(main, "到场服务");
        Screen.waitFor(main, "待评估");
        // The counters fill in after the cards show, so tvBook is polled and the other two are
        // read only once it reads 2.
        Screen.until(() -> "2".contentEquals(((TextView) main.findViewById(R.id.tvBook)).getText()));
        assertEquals("1", ((TextView) main.findViewById(R.id.tvReorder)).getText().toString());
        assertEquals("0", ((TextView) main.findViewById(R.id.tvSignIn)).getText().toString());

        Screen.tap(main, "服务工单");
        CommonH5Activity page = Screen.follow(CommonH5Activity.class);
        assertEquals(HttpUrl.Companion.getH5_SERVER_HOST() + "/app/saasService/#/workOrder",
                page.getIntent().getStringExtra("webUrl"));

        Screen.tap(main, "待评估");
        page = Screen.follow(CommonH5Activity.class);
        // The status tap opens the fit-for-aging H5 address with checkKey=1 appended.
        assertEquals(HttpUrl.Companion.getFIT_FOR_AGING_H5_URL() + "?checkKey=1", page.getIntent().getStringExtra("webUrl"));

        Screen.tap(main, "人脸识别");
        // This menu opens its own native screen instead of an H5 page.
        Screen.waitFor(Screen.follow(FaceRecognitionActivity.class), "人脸识别");
    }
}
