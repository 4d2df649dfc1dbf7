/*
 * Drives the main screen against an in-process cloud server to check the rules of the home tab's
 * lists. Each test first seeds a staff account and its menu grants through home, then adds care
 * tasks dated today through care, signs in and builds MainActivity. It then polls the rendered
 * texts, the view visibilities and the requests the server recorded. last reads back the newest
 * life-care list request, so a test can see which keyword the app sent.
 */
package com.calsalio.yl.b.standard;

import static com.calsalio.yl.Screen.fields;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import cloud.AppRoutes;
import cloud.AppScreenRoutes;
import cloud.CloudServer;

import com.calsalio.yl.AppCloud;
import com.calsalio.yl.Screen;
import com.calsalio.yl.b.standard.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

/**
 * Rules of the home tab's lists: the life-care search (a keyword with no match says so and keeps
 * the section), long lists folded behind the expander with shortened names, and the empty page
 * when there is nothing to do (lists of menus not granted are not asked for).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class HomeListRulesTest {

    /**
     * Evaluated once when the class loads; care stamps it into both execution fields so every
     * seeded task falls on the day the app lists.
     */
    private static final String TODAY = LocalDate.now().toString();

    /**
     * Adds one life-care task due today for the account. id is used as both careId and
     * serviceSubtypeId. seniors is a comma-separated list of names, which the long-list test
     * expects to be joined with a separator and cut after two names.
     */
    private static void care(CloudServer cloud, String account, int id, String name, String seniors) {
        AppScreenRoutes.addCareTask(cloud, account, fields("careId", id, "serviceSubtypeId", id, "serviceSubtypeName", name,
                "executionData", TODAY, "executionDate", TODAY, "seniorName", seniors, "timeType", 2, "num", 2, "executionNum", 1));
    }

    /**
     * Creates the staff account and grants the home menu as a root entry, then grants each code in
     * lists as a child of home. With no codes, home exists but none of its list menus is granted.
     */
    private static void home(CloudServer cloud, String account, String... lists) throws Exception {
        Screen.staff(cloud, account);
        AppRoutes.grantMenu(cloud, account, null, "M001084", "首页", null);
        for (String code : lists) {
            AppRoutes.grantMenu(cloud, account, "M001084", code, code, null);
        }
    }

    /**
     * Seeds two tasks, one for each keyword. Typing a keyword narrows the list, an unmatched
     * keyword shows the no-data text while the section stays, and clearing the search brings every
     * task back.
     */
    @Test
    public void searchNarrowsLifeCareAndANoMatchIsSaid() throws Exception {
        CloudServer cloud = AppCloud.start();
        String account = "13900000101";
        home(cloud, account, "M001104");
        care(cloud, account, 1, "助浴", "张秀英");
        care(cloud, account, 2, "翻身", "李国强");
        Screen.signIn(account);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the second task's text makes sure the first, unfiltered load has finished
        // before any search is typed.
        Screen.waitFor(main, "翻身");

        EditText search = main.findViewById(R.id.edSearch);
        search.setText("助");
        Screen.until(() -> !Screen.texts(main).contains("翻身"));
        assertTrue(Screen.texts(main).contains("助浴"));
        // The keyword reaches the server as serviceSubtypeName on the newest life-care list
        // request.
        assertEquals("助", last(cloud).params.get("serviceSubtypeName"));

        // The trailing space is deliberate: the request is expected to carry the keyword trimmed.
        search.setText("洗头 ");
        Screen.until(() -> main.findViewById(R.id.tvSearchNoData).getVisibility() == View.VISIBLE);
        assertEquals("洗头", last(cloud).params.get("serviceSubtypeName"));
        // The section container stays visible while only its list is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.clLifeCare).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.listLifeCare).getVisibility());

        search.setText("");
        Screen.waitFor(main, "翻身");
    }

    /**
     * Returns the newest recorded life-care list request. It assumes at least one was made; on an
     * empty list, get(-1) would throw IndexOutOfBoundsException.
     */
    private static CloudServer.Request last(CloudServer cloud) {
        java.util.List<CloudServer.Request> asked = cloud.requestsTo("/careDone/listTaskListForApp");
        return asked.get(asked.size() - 1);
    }

    /**
     * One task has a nine-character name and three seniors, and four more tasks follow it, five in
     * all, so the list is long enough to fold.
     */
    @Test
    public void longListsFoldBehindTheExpanderWithShortenedNames() throws Exception {
        CloudServer cloud = AppCloud.start();
        String account = "13900000102";
        home(cloud, account, "M001104");
        care(cloud, account, 1, "协助进食与饮水护理", "张秀英,李国强,王建华");
        for (int i = 2; i <= 5; i++) {
            care(cloud, account, i, "巡视" + i, "赵淑芬");
        }
        Screen.signIn(account);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The nine-character name is expected to be cut to its first six characters followed by an
        // ellipsis.
        Screen.waitFor(main, "协助进食与饮...");
        // Three seniors are expected to show as the first two, joined by the vertical separator,
        // followed by an ellipsis.
        Screen.waitFor(main, "张秀英丨李国强丨...");
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewExpandable).getVisibility());
        Screen.waitFor(main, main.getString(R.string.expandable_expand));
        // Tapping the expander swaps its label from the expand string to the collapse string.
        Screen.tap(main.findViewById(R.id.viewExpandable));
        Screen.waitFor(main, main.getString(R.string.expandable_collapse));
    }

    /**
     * Only the home root is granted, so no list menu exists even though a care task is waiting on
     * the server.
     */
    @Test
    public void nothingToDoShowsTheEmptyPageAndUngrantedListsAreNotAsked() throws Exception {
        CloudServer cloud = AppCloud.start();
        String account = "13900000103";
        home(cloud, account);
        care(cloud, account, 1, "助浴", "张秀英");
        Screen.signIn(account);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the training list has been requested and the empty page is showing.
        Screen.until(() -> !cloud.requestsTo("/drillRecord/listTaskListForApp").isEmpty()
                && main.findViewById(R.id.llNoData).getVisibility() == View.VISIBLE);
        // Settling lets any pending requests land, so the emptiness checks below cannot pass
        // merely because they ran too early.
        Screen.settle();
        // Without their menu grants, neither the life-care list nor the medication list is ever
        // requested.
        assertTrue(cloud.requestsTo("/careDone/listTaskListForApp").isEmpty());
        assertTrue(cloud.requestsTo("/getMedicineRecordList").isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.clLifeCare).getVisibility());
        assertFalse(Screen.texts(main).contains("助浴"));
    }
}
