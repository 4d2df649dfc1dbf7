/*
 * Checks the home tab end to end. One staff account is granted home, with life-care and medication
 * as its children, and one task of each kind is seeded on the in-process cloud for today. After
 * sign-in, MainActivity is built and the test waits for each task's text. It then taps the
 * life-care task and follows the CommonH5Activity that starts. The H5Page shadow records loaded
 * addresses, so the built detail address can be compared with both the intent extra and the page
 * actually loaded.
 */
package com.calsalio.yl.b.standard;

import static com.calsalio.yl.Screen.fields;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cloud.AppRoutes;
import cloud.AppScreenRoutes;
import cloud.CloudServer;

import com.calsalio.h5.H5Page;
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

import java.time.LocalDate;

/**
 * A7: the home tab lists the staff member's life-care, training and medication tasks of the day
 * from the cloud; tapping a task opens its H5 detail page in the common H5 container.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, shadows = H5Page.class)
public class HomeTabJobTest {

    @Test
    public void todaysTasksAreListedAndATapOpensTheDetailPage() throws Exception {
        CloudServer cloud = AppCloud.start();
        String account = "13900000007";
        Screen.staff(cloud, account);
        AppRoutes.grantMenu(cloud, account, null, "M001084", "首页", null);
        AppRoutes.grantMenu(cloud, account, "M001084", "M001104", "生活照护", null);
        AppRoutes.grantMenu(cloud, account, "M001084", "M001102", "用药服务", null);
        // Taken once so that every seeded date and every expected query value use the same day.
        String today = LocalDate.now().toString();
        // serviceSubtypeId 7 differs from careId 1, so the detail address is seen to carry the
        // subtype id rather than the care id.
        AppScreenRoutes.addCareTask(cloud, account, fields("careId", 1, "serviceSubtypeId", 7, "serviceSubtypeName", "助浴",
                "executionData", today, "executionDate", today, "seniorName", "张秀英,李国强", "timeType", 1, "num", 4,
                "executionNum", 3));
        // The training task is seeded although no training menu is granted; its name is still
        // expected to appear.
        AppScreenRoutes.addDrill(cloud, account, fields("itemName", "肩关节训练", "seniorName", "王建华", "itemUrl", "",
                "itemType", 1, "itemTypeName", "康复", "serviceFrequence", "每日", "drillItemId", 31, "executionDate", today,
                "itemPeriod", 1, "executionNum", 1, "num", 2));
        AppScreenRoutes.addMedication(cloud, account, fields("seniorId", 501, "seniorName", "赵淑芬", "beginTime",
                today + " 08:00", "drugNames", "阿司匹林 二甲双胍", "totals", 2, "num", 1, "location", "3号楼201"));
        Screen.signIn(account);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.waitFor(main, "助浴");
        Screen.waitFor(main, "肩关节训练");
        Screen.waitFor(main, "赵淑芬");

        // Cleared just before the tap, so loaded() holds only the pages opened from here on.
        H5Page.reset();
        Screen.tap(main, "助浴");
        CommonH5Activity page = Screen.follow(CommonH5Activity.class);
        // The expected detail address carries the subtype name, the subtype id, today as
        // beginTime, timeType 1 and the execution date, in that order and unencoded.
        String url = HttpUrl.Companion.getH5_LIFE_DETAIL() + "?serviceSubtypeName=助浴&serviceSubtypeId=7&beginTime=" + today
                + "&timeType=1&executionDate=" + today;
        assertEquals(url, page.getIntent().getStringExtra("webUrl"));
        // The loaded list is passed as the failure message, so a mismatch shows what was actually
        // loaded.
        assertTrue(H5Page.loaded().toString(), H5Page.loaded().contains(url));
        // The first medication list request asks for today as beginTime.
        assertEquals(today, cloud.requestsTo("/getMedicineRecordList").get(0).params.get("beginTime"));
    }
}
