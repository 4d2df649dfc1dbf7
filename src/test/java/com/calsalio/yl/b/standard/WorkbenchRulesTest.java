/*
 * Checks workbench rules in two separate accounts. The first has a care menu with a relative and
 * an absolute address, plus one fit-for-aging order of a single kind. It must hide the on-site
 * card, skip the today-statistics request, show no card for kinds without orders, and open each
 * tapped item with the expected webUrl. The second has only the root workbench menu and no orders.
 * It must show the empty page and hide the service list once the order request has been seen.
 */
package com.calsalio.yl.b.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cloud.AppRoutes;
import cloud.AppScreenRoutes;
import cloud.CloudServer;

import com.calsalio.yl.AppCloud;
import com.calsalio.yl.Screen;
import com.calsalio.yl.b.standard.activity.MainActivity;
import com.calsalio.yl.base.activity.CommonH5Activity;
import com.calsalio.yl.base.constant.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Rules of the workbench tab: only the on-site card asks for and shows today's counters; a kind of
 * fit-for-aging order without orders gets no card, and each kind opens its own H5 page with the
 * status as its check key; menu addresses open as given (http) or under the SaaS service pages;
 * with neither cards nor orders the empty page shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class WorkbenchRulesTest {

    @Test
    public void cardsCountersAndPagesFollowTheirKind() throws Exception {
        CloudServer cloud = AppCloud.start();
        String account = "13900000201";
        Screen.staff(cloud, account);
        AppRoutes.grantMenu(cloud, account, null, "M001082", "工作台", null);
        AppRoutes.grantMenu(cloud, account, "M001082", "M002600", "护理服务", null);
        // A relative address is expected under SAAS_SERVICE_PATH, e.g. "/carePlan" becomes that
        // path plus "/carePlan".
        AppRoutes.grantMenu(cloud, account, "M002600", "M002601", "护理计划", "/carePlan");
        // An http(s) address is expected to open exactly as given.
        AppRoutes.grantMenu(cloud, account, "M002600", "M002602", "健康档案", "https://records.example/senior");
        // The only order, so only this kind's card may appear.
        AppScreenRoutes.addOrder(cloud, account, 3, 13, "待验收");
        Screen.signIn(account);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.waitFor(main, "护理计划");
        Screen.waitFor(main, main.getString(R.string.suitable_for_aging_transformation_acceptance));
        assertEquals(View.GONE, main.findViewById(R.id.clOnSiteService).getVisibility());
        // With no on-site card, the today-statistics route must not be called at all.
        assertTrue(cloud.requestsTo("/workOrder/getTodayStatistics").isEmpty());
        // Bed assessment has no orders, so its text must be absent from the screen.
        assertTrue(!Screen.texts(main).contains(main.getString(R.string.home_bed_assessment)));

        Screen.tap(main, "待验收");
        // This kind's page adds "AccepCheck" before the query, and its check key is 5.
        assertEquals(HttpUrl.Companion.getFIT_FOR_AGING_H5_URL() + "AccepCheck?checkKey=5",
                Screen.follow(CommonH5Activity.class).getIntent().getStringExtra("webUrl"));
        Screen.tap(main, "护理计划");
        assertEquals(HttpUrl.Companion.getSAAS_SERVICE_PATH() + "/carePlan",
                Screen.follow(CommonH5Activity.class).getIntent().getStringExtra("webUrl"));
        Screen.tap(main, "健康档案");
        assertEquals("https://records.example/senior", Screen.follow(CommonH5Activity.class).getIntent().getStringExtra("webUrl"));
    }

    @Test
    public void noCardsAndNoOrdersShowTheEmptyPage() throws Exception {
        CloudServer cloud = AppCloud.start();
        String account = "13900000202";
        Screen.staff(cloud, account);
        AppRoutes.grantMenu(cloud, account, null, "M001082", "工作台", null);
        Screen.signIn(account);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The poll needs the order request to have been made and llNoData to be visible. The null
        // check keeps the poll going while the view is not yet found.
        Screen.until(() -> !cloud.requestsTo("/order/listOrderHome").isEmpty()
                && main.findViewById(R.id.llNoData) != null && main.findViewById(R.id.llNoData).getVisibility() == View.VISIBLE);
        Screen.waitFor(main, main.getString(R.string.yl_layout_no_work_table_data));
        // The service list stays hidden when there is nothing to show.
        assertEquals(View.GONE, main.findViewById(R.id.listService).getVisibility());
    }
}
