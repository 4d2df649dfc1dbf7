/*
 * Checks how the granted menu tree decides main's tabs, using four accounts on one cloud server,
 * each with a different set of grants. tabsOf signs each account in, builds a fresh MainActivity,
 * waits until its menu map holds the expected number of codes, and reads the tab titles from the
 * tabs' custom views. Every later sign-in replaces the earlier session before the next activity is
 * built.
 */
package com.calsalio.yl.b.standard;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import cloud.AppRoutes;
import cloud.CloudServer;

import com.calsalio.yl.AppCloud;
import com.calsalio.yl.b.standard.activity.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Rule: main's tabs are data and mine, with home (M001084) and the workbench (M001082) in front when
 * the account's menu holds their codes anywhere in its tree; other codes add no tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class MenuTabsRulesTest {

    @Test
    public void menuCodesAnywhereInTheTreeChooseTheTabs() throws Exception {
        CloudServer cloud = AppCloud.start();
        AppRoutes.addStaff(cloud, "13900000001", "rules2024a", "甲", AppCloud.org());
        // A root grant of a code that is neither home nor workbench leaves only the two fixed
        // tabs.
        AppRoutes.grantMenu(cloud, "13900000001", null, "M001104", "生活照料", null);
        assertEquals(List.of("数据", "我的"), tabsOf(cloud, "13900000001", 1));

        AppRoutes.addStaff(cloud, "13900000002", "rules2024a", "乙", AppCloud.org());
        AppRoutes.grantMenu(cloud, "13900000002", null, "M002000", "服务管理", null);
        // Home granted only as a child of another menu still adds its tab; the menu map counts
        // both the parent and the child code.
        AppRoutes.grantMenu(cloud, "13900000002", "M002000", "M001084", "首页", null);
        assertEquals(List.of("首页", "数据", "我的"), tabsOf(cloud, "13900000002", 2));

        AppRoutes.addStaff(cloud, "13900000003", "rules2024a", "丙", AppCloud.org());
        AppRoutes.grantMenu(cloud, "13900000003", null, "M001082", "工作台", null);
        assertEquals(List.of("工作台", "数据", "我的"), tabsOf(cloud, "13900000003", 1));

        AppRoutes.addStaff(cloud, "13900000004", "rules2024a", "丁", AppCloud.org());
        AppRoutes.grantMenu(cloud, "13900000004", null, "M001082", "工作台", null);
        AppRoutes.grantMenu(cloud, "13900000004", null, "M001084", "首页", null);
        // Home is granted after workbench yet still comes first, so the tab order follows the rule
        // rather than the grant order.
        assertEquals(List.of("首页", "工作台", "数据", "我的"), tabsOf(cloud, "13900000004", 2));
    }

    /** The tab titles main shows to the signed-in account once its menu (of so many codes) has come. */
    private static List<String> tabsOf(CloudServer cloud, String account, int codes) throws Exception {
        // The menu map reaching codes entries marks the menu as loaded; the tab count could not
        // show this, since the two fixed tabs are present either way.
        AppCloud.signIn(account, "rules2024a");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppCloud.until(() -> main.getMenuMap().size() == codes);
        TabLayout tabs = main.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tvHomeTab)).getText().toString());
        }
        return titles;
    }
}
